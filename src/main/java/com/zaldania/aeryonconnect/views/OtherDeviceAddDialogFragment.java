/*
 * Shows a dialog that collects a device name and URL, or only a URL when the name is fixed, and
 * posts an AddOtherDeviceEvent on the view event bus when confirmed. The values given to the
 * constructor are also stored in the argument bundle, and onCreate reads them back, so a
 * re-created instance ends up with the same state. onCreateDialog builds the AlertDialog around
 * the inflated form and fills both fields. Text watchers on both fields re-run isValid and enable
 * or disable the Add button. onResume takes over the Add button's clicks: a duplicate name shows a
 * toast and keeps the dialog open, and any other input posts the event and dismisses.
 */
package com.zaldania.aeryonconnect.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.viewmodels.CurrentMissionViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionListViewModel;
import com.zaldania.aeryonconnect.views.events.AddOtherDeviceEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;

import java.text.MessageFormat;

public class OtherDeviceAddDialogFragment extends DialogFragment {

    private CurrentMissionViewModel mCurrentMissionViewModel;
    private MissionListViewModel mMissionListViewModel;
    private View mView;
    private EditText mDeviceName;
    private EditText mDeviceURL;
    /**
     * When true, the name field is shown, required and checked for uniqueness. When false, the
     * field is hidden and the name passed in is posted unchanged.
     */
    private boolean editName = false;
    private String name = "";
    private String url = "";
    /**
     * isNameUnique compares entered names against these with exact, case-sensitive equality.
     */
    private String[] existingNames;

    /**
     * Sets the fields directly and also puts each value into the arguments under the same keys
     * that onCreate reads, so state survives re-creation through the no-arg constructor.
     */
    public OtherDeviceAddDialogFragment(String name, String url, Boolean editNameAllowed, String[] existingNames) {
        this.name = name;
        this.url = url;
        this.editName = editNameAllowed;
        this.existingNames = existingNames;
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("url", url);
        args.putBoolean("editName", editNameAllowed);
        args.putStringArray("existingNames", existingNames);
        setArguments(args);
    }

    /**
     * Used by the system to re-create the dialog, for example after a rotation; the fields come
     * back from the arguments in onCreate.
     */
    public OtherDeviceAddDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: an arguments bundle must exist, either set by the four-argument
        // constructor or restored by the framework. requireArguments throws IllegalStateException
        // when there is none.
        Bundle args = requireArguments();
        this.name = args.getString("name");
        this.url = args.getString("url");
        this.editName = args.getBoolean("editName");
        this.existingNames = args.getStringArray("existingNames");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mission view model is scoped to the activity, so it is shared with other fragments
        // of that activity; the mission list view model is scoped to this fragment only.
        mCurrentMissionViewModel = new ViewModelProvider(getActivity()).get(CurrentMissionViewModel.class);
        mMissionListViewModel = new ViewModelProvider(this).get(MissionListViewModel.class);
        // mView is the form inflated in onCreateDialog, which a DialogFragment runs before it asks
        // for the view.
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Releases the form view so the fragment holds no reference to it once the view is
        // destroyed.
        mView = null;
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_DayNight_Dialog);
        // A dialog with an editable name is titled as an add dialog. Otherwise the edit title is
        // used, with the device name passed to MessageFormat as argument 0.
        if (editName) {
            builder.setTitle(this.getContext().getString(R.string.dialog_title_add_other_device));
        } else {
            builder.setTitle(MessageFormat.format(this.getContext().getString(R.string.mission_actions_edit_other_local_devices), name));
        }

        // The parent is null because setView below places the form inside the AlertDialog.
        this.mView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_add_other_device, null);
        this.mDeviceName = (EditText) mView.findViewById(R.id.other_name);
        this.mDeviceURL = (EditText) mView.findViewById(R.id.other_url);
        // The hidden field still receives the name further down, so the click handler reads and
        // posts the original name.
        if (!editName) {
            mDeviceName.setVisibility(View.GONE);
        }

        // Every edit re-checks both fields, so the Add button always matches the current form
        // content.
        mDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                enableAddOtherDeviceButton(isValid());
            }
        });

        mDeviceURL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableAddOtherDeviceButton(isValid());
            }
        });

        builder.setView(mView);

        builder.setNegativeButton(this.getContext().getString(R.string.dialog_button_cancel), null);
        // Setting the text fires the watchers attached above; before the dialog is showing they
        // have no effect on the button.
        this.mDeviceName.setText(this.name);
        this.mDeviceURL.setText(this.url);
        // The null listener only makes the AlertDialog create the button; its real handler is
        // attached in onResume, once the button exists.
        builder.setPositiveButton(this.getContext().getString(R.string.dialog_btn_add), null);

        return builder.create();
    }

    /**
     * The name is trimmed but the URL is not. With editName true, a name of "  " counts as empty
     * and the result is false. A URL of only spaces still passes here, although the click handler
     * later trims it to "".
     */
    public Boolean isValid() {
        String name = mDeviceName.getText().toString().trim();
        String url = mDeviceURL.getText().toString();
        if (editName) {
            if (name.isEmpty() || url.isEmpty()) {
                return false;
            }
            return true;
        } else {
            if (url.isEmpty()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Linear scan that stops at the first exact match. "Cam" and "cam" are both accepted, and an
     * empty array makes every name unique.
     */
    public boolean isNameUnique(String name) {
        Boolean unique = true;
        for (String existingName : this.existingNames) {
            if (existingName.equals(name)) {
                unique = false;
                break;
            }
        }
        return unique;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is shown during onStart, so here isShowing is true and the button state is
        // actually applied.
        enableAddOtherDeviceButton(isValid());
        if (getDialog() != null) {
            final AlertDialog dialog = (AlertDialog) getDialog();

            // Own click handler, so the dialog stays open when the name is already taken
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                // Both values are trimmed before use. Uniqueness is checked only when the name is
                // editable; in edit mode the original name is posted together with the new URL.
                if (mDeviceName != null) {
                    String name = mDeviceName.getText().toString().trim();
                    String url = mDeviceURL.getText().toString().trim();
                    if (editName && !isNameUnique(name)) {
                        Toast.makeText(this.getActivity().getApplicationContext(),
                                MessageFormat.format(this.getContext().getString(R.string.invalid_other_device_name), name),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Subscribers receive the trimmed name and URL; the dialog itself keeps
                        // nothing after it is dismissed.
                        ViewEventBus.getInstance().post(new AddOtherDeviceEvent(name, url));
                        dismiss();
                    }
                }
            });

            // The Cancel button gets an explicit handler that only dismisses the dialog.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> dialog.dismiss());
        }
    }

    private void enableAddOtherDeviceButton(boolean enable) {
        // A restored dialog gets its text back before it is shown, while it has no buttons yet;
        // onResume applies the state once it shows.
        if (getDialog() != null && getDialog().isShowing()) {
            final AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
        }
    }
}
