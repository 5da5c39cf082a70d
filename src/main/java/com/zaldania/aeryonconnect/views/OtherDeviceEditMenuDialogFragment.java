/*
 * Bottom sheet menu for one saved other device, titled with its name, offering change URL, forget,
 * or cancel. newInstance packs the name, the URL and the list of device names into arguments, and
 * onCreate reads them back into fields. Change URL closes the sheet and opens
 * OtherDeviceAddDialogFragment with the name locked. Forget closes the sheet and asks for
 * confirmation, and posts a ForgetOtherDeviceEvent only if the user confirms. onResume sets the
 * sheet's width to a fraction of the screen width.
 */
package com.zaldania.aeryonconnect.views;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.views.events.ForgetOtherDeviceEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.zaldania.android.appdef.AndroidAppDef;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.MessageFormat;

public class OtherDeviceEditMenuDialogFragment extends BottomSheetDialogFragment {

    private String[] otherDeviceNames;
    private String name = "";
    private String url = "";

    /**
     * Creates new fragment instance
     *
     * @param name  name of device
     * @param url   url of device
     * @param devices list of other devices
     */
    public static OtherDeviceEditMenuDialogFragment newInstance(
            String name, String url, String[] devices) {
        OtherDeviceEditMenuDialogFragment fragment = new OtherDeviceEditMenuDialogFragment();

        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("url", url);
        args.putStringArray("otherDeviceNames", devices);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the instance was created through newInstance; the framework restores the
        // same bundle when it re-creates the fragment.
        Bundle args = getArguments();
        name = args.getString("name");
        url = args.getString("url");
        otherDeviceNames = args.getStringArray("otherDeviceNames");
    }

    /**
     * Resize dialog based on size of screen
     */
    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // set layout size based on size of screen
        double widthScreenRatio;
        // Example: in portrait on a 1080 px wide screen the width is 1080 × 0.87 = 939.6, which
        // the cast truncates to 939. In landscape on a 2400 px wide screen it is 1800.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            widthScreenRatio = 0.75;
        } else {
            widthScreenRatio = 0.87;
        }

        int width = (int) ((getResources().getDisplayMetrics().widthPixels)
                * widthScreenRatio);
        // The window's current height is reused, so only the width changes.
        int height = params.height;
        dialog.getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialog_mission_other_device_menu, parent, false);

        TextView titleTextView = view.findViewById(R.id.other_device_title);
        titleTextView.setText(name);

        TextView changeURLTextView = view.findViewById(R.id.other_change_url);
        changeURLTextView.setOnClickListener(v -> showEditURL());

        TextView forgetTextView = view.findViewById(R.id.other_forget);
        forgetTextView.setOnClickListener(v -> confirmForget());
        // Cancel button
        Button cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> dismiss());

        return view;
    }

    public void showEditURL() {
        // The sheet closes first; the name, URL and device names remain in this fragment's fields
        // and are passed to the new dialog.
        dismiss();

        // With false, the add dialog hides the name field, skips the uniqueness check, and shows
        // the edit title formatted with this device's name.
        boolean editName = false;
        OtherDeviceAddDialogFragment frag = new OtherDeviceAddDialogFragment(
                name, url, editName, otherDeviceNames);
        frag.show(getActivity().getSupportFragmentManager(), "ADD_OTHER_DEVICE_DIALOG");

    }

    public void confirmForget() {
        dismiss();

        // The device name is passed to the title string as MessageFormat argument 0.
        String title = MessageFormat.format(getString(R.string.forget_other_device_title), name);
        String message = getString(R.string.forget_other_device_message);
        // The callback receives the user's choice. Only a confirmation posts the event carrying
        // this device's name and URL; cancelling does nothing.
        AndroidAppDef.getAppDef().presentOkCancelMessageDialog(getContext(), title, message, confirmed -> {
            if (confirmed) {
                ViewEventBus.getInstance().post(new ForgetOtherDeviceEvent(name, url));
            }
        });
    }
}
