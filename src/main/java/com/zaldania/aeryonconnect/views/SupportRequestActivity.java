/*
 * Support screen with two tappable phone contacts and an editable e-mail body. The body is
 * prefilled with device, OS and app version details, plus the user's name and e-mail when the
 * access-token state says logged in. onCreate binds the views, gets both view models, styles the
 * contact lines and fills the body. It then wires the taps: a contact opens the dialer, and Submit
 * opens an e-mail chooser with the current body text. Leaving by Back or the Up arrow always goes
 * through a confirmation dialog, and only its OK button finishes the activity.
 */
package com.zaldania.aeryonconnect.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.utils.DeviceNameUtil;
import com.zaldania.aeryonconnect.viewmodels.AccessTokenViewModel;
import com.zaldania.aeryonconnect.viewmodels.UserViewModel;
import com.zaldania.android.appdef.AndroidAppDef;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SupportRequestActivity extends BaseActivity {

    private TextView mTxtContactInfoDesc;
    private TextView mTxtContactInfoUSA;
    private TextView mTxtContactInfoInternational;
    private TextView mTxtSubmit;
    private EditText mEditTextEmailBody;

    private UserViewModel mUserViewModel;
    private AccessTokenViewModel mAccessTokenViewModel;
    /**
     * Rebuilt on every Back or Up press, so it holds the latest dialog and stays null until the
     * first such press.
     */
    private AlertDialog mExitConfirmationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout ids are handed over before super.onCreate runs, so they are already set
        // during the base class's creation step.
        setLayoutIds(R.layout.activity_support_request,
                R.id.coordinatorLayoutSupportRequestActivity);
        super.onCreate(savedInstanceState);

        mTxtContactInfoDesc = findViewById(R.id.txtContactInfoDesc);
        mTxtContactInfoUSA = findViewById(R.id.txtContactInfoUSA);
        mTxtContactInfoInternational = findViewById(R.id.txtContactInfoInternational);
        mTxtSubmit = findViewById(R.id.txtSubmit);
        mEditTextEmailBody = findViewById(R.id.editTextEmailBody);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.button_back);
        }

        // The keyboard starts hidden, and when shown it resizes the window so the form is not
        // covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Scoped to this activity, so the same view model instances are returned across
        // configuration changes.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        mUserViewModel = viewModelProvider.get(UserViewModel.class);
        mAccessTokenViewModel = viewModelProvider.get(AccessTokenViewModel.class);

        // Order matters: populateUserData reads mAccessTokenViewModel through isLoggedIn and
        // writes into mEditTextEmailBody, so both must be assigned above.
        setContactInfo();
        populateUserData();

        // Each contact line dials the same string resource that setContactInfo displays, so the
        // shown number and the dialled number stay in step.
        mTxtContactInfoUSA.setOnClickListener(view -> callNumber(
                getText(R.string.txt_support_request_usa_phone_number).toString()));
        mTxtContactInfoInternational.setOnClickListener(view -> callNumber(
                getText(R.string.txt_support_request_international_phone_number).toString()));
        // Sends the field's current text, so the prefilled diagnostic lines go along unless the
        // user deleted them.
        mTxtSubmit.setOnClickListener(view -> composeEmail(mEditTextEmailBody.getText().toString()));
    }

    private void callNumber(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. The
        // fixed ;4 suffix follows the number.
        Uri uri = Uri.parse("tel:" + number + ";4");

        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    private void composeEmail(String emailMessage) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        // The content rides on this SEND intent: one fixed recipient, a subject from resources,
        // and the message.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.support_request_email_subject));
        // The message gets one leading newline, so it starts on the second line of the mail.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n" + emailMessage);
        // Restrict the chooser to e-mail apps
        emailIntent.setSelector(intent);

        startActivity(Intent.createChooser(emailIntent, getResources()
                .getString(R.string.compose_email)));
    }

    private boolean isLoggedIn() {
        // Logged in means the current access-token state value equals 1; any other value counts as
        // logged out.
        return mAccessTokenViewModel.getAccessTokenState().getValue() == 1;
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so the activity stays open until OK is chosen
        // in the dialog.
        createConfirmationDialog();
        mExitConfirmationDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();

        // Items other than Up go to the base handling. Up is consumed here and shows the same exit
        // confirmation as Back.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        createConfirmationDialog();
        mExitConfirmationDialog.show();
        return true;
    }

    private void createConfirmationDialog() {
        mExitConfirmationDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                .create();
        mExitConfirmationDialog.setTitle(getString(R.string.txt_support_request_exit_title));
        mExitConfirmationDialog.setMessage(getString(R.string.txt_support_request_exit_confirm_message));

        // OK finishes the activity and then dismisses the dialog; the listener is tied to the
        // dialog through clearOnDetach.
        AndroidAppDef.DetachableClickListener clickListener =
                AndroidAppDef.wrapOnClick((dialog1, which1) -> {
                    finish();
                    dialog1.dismiss();
                });
        clickListener.clearOnDetach(mExitConfirmationDialog);
        mExitConfirmationDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.dialog_button_ok),
                clickListener);

        AndroidAppDef.DetachableClickListener clickCancel =
                AndroidAppDef.wrapOnClick((dialog12, which12) -> dialog12.dismiss());
        clickCancel.clearOnDetach(mExitConfirmationDialog);
        mExitConfirmationDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.dialog_button_cancel),
                clickCancel);
    }

    private void populateUserData() {
        String deviceName = DeviceNameUtil.getDeviceName(getApplicationContext());
        String androidOSVersion = String.valueOf(Build.VERSION.SDK_INT);

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final int versionCode = packageInfo.versionCode;
        final String versionName = packageInfo.versionName;
        // Both stay empty unless a user object is present while logged in.
        String userName = "";
        String userEmail = "";

        if (isLoggedIn()) {
            User user = mUserViewModel.getUser().getValue();
            if (user != null) {
                // The name line is the label, first name, a space and last name; the e-mail line
                // uses the user's userName field.
                userName = getText(R.string.txt_support_request_user_name) + user.firstName + " "
                        + user.lastName;
                userEmail = getText(R.string.txt_support_request_user_email) + user.userName;
            }
        }

        StringWriter s = new StringWriter();
        // Each println ends with the platform line separator, so the finished body also ends with
        // one.
        PrintWriter p = new PrintWriter(s, true);
        p.println(getText(R.string.txt_support_request_device_name) + deviceName);
        p.println(getText(R.string.txt_support_request_android_os_version) + androidOSVersion);
        p.println(getText(R.string.txt_support_request_app_version) + versionName + " " + versionCode);

        // isLoggedIn is checked again here: when logged in but no user was loaded, two empty lines
        // are still printed.
        if (isLoggedIn()) {
            p.println(userName);
            p.println(userEmail);
        }

        mEditTextEmailBody.setText(s.toString());
    }

    private void setContactInfo() {
        String usaLabel = getText(R.string.txt_support_request_usa).toString();
        String intlLabel = getText(R.string.txt_support_request_international).toString();
        String pressOption = getText(R.string.txt_support_request_press_option).toString();

        String usaPhone = getText(R.string.txt_support_request_usa_phone_number).toString();
        String intlPhone = getText(R.string.txt_support_request_international_phone_number).toString();

        // Each contact line is label + phone + option text. The label and option get the text
        // colour and the phone gets the primary colour, so lengths 5, 10 and 8 give spans [0,5),
        // [5,15) and [15,23).
        SpannableString usaString = new SpannableString(usaLabel + usaPhone + pressOption);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's edges out of that span.
        usaString.setSpan(new ForegroundColorSpan(getColor(R.color.text)), 0, usaLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        usaString.setSpan(new ForegroundColorSpan(getColor(R.color.primary)), usaLabel.length(), usaLabel.length() + usaPhone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        usaString.setSpan(new ForegroundColorSpan(getColor(R.color.text)), usaLabel.length() + usaPhone.length(), usaLabel.length() + usaPhone.length() + pressOption.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxtContactInfoUSA.setText(usaString);

        SpannableString intlString = new SpannableString(intlLabel + intlPhone + pressOption);
        intlString.setSpan(new ForegroundColorSpan(getColor(R.color.text)), 0, intlLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        intlString.setSpan(new ForegroundColorSpan(getColor(R.color.primary)), intlLabel.length(), intlLabel.length() + intlPhone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        intlString.setSpan(new ForegroundColorSpan(getColor(R.color.text)), intlLabel.length() + intlPhone.length(), intlLabel.length() + intlPhone.length() + pressOption.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTxtContactInfoInternational.setText(intlString);
    }
}
