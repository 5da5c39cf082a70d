/*
 * Shows a bottom sheet of mission actions whose rows are switched on or off by flags passed to
 * newInstance. newInstance packs the flags and device details into the fragment's arguments,
 * onCreate copies them back into fields, and onCreateView uses those fields to set each row's
 * visibility and labels. The add-all, broadcasting and select-devices rows post an event on
 * ViewEventBus and close the sheet. The add-other and edit-device rows instead check the
 * activity-shared NetworkViewModel for a validated network, then open a follow-up dialog on the
 * activity's fragment manager.
 */
package com.zaldania.aeryonconnect.views;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.viewmodels.NetworkViewModel;
import com.zaldania.aeryonconnect.views.events.AddAllDevicesEvent;
import com.zaldania.aeryonconnect.views.events.SelectDevicesEvent;
import com.zaldania.aeryonconnect.views.events.StartBroadcastingEvent;
import com.zaldania.aeryonconnect.views.events.StopBroadcastingEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.zaldania.android.appdef.AndroidAppDef;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.MessageFormat;

public class MissionActionSelectDialogFragment extends BottomSheetDialogFragment {

    private String title;
    private String subTitle;
    private boolean joinAll;
    private boolean startBroadcasting;
    private boolean stopBroadcasting;

    /**
     * These defaults are always overwritten in onCreate by the argument values, which are null
     * when the caller passed null.
     */
    private String videoSourceName = "";
    private boolean videoSourceIsLocalOther = false;
    private String otherDeviceURL;
    private String[] otherDeviceNames;

    private NetworkViewModel networkViewModel;

    /**
     * Arguments go in a Bundle rather than through a constructor so the framework can rebuild the
     * fragment with the same values after recreation. The keys here must match those read in
     * onCreate; note that videoSourceIsOtherDevice is read into videoSourceIsLocalOther.
     */
    public static MissionActionSelectDialogFragment newInstance(String title, String subTitle, boolean joinAll, boolean startBroadcasting, boolean stopBroadcasting,
                                                                String videoSourceName, boolean videoSourceIsOtherDevice, String otherDeviceURL, String[] otherDeviceNames) {
        MissionActionSelectDialogFragment fragment = new MissionActionSelectDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        args.putBoolean("joinAll", joinAll);
        args.putBoolean("startBroadcasting", startBroadcasting);
        args.putBoolean("stopBroadcasting", stopBroadcasting);
        args.putString("videoSourceName", videoSourceName);
        args.putBoolean("videoSourceIsOtherDevice", videoSourceIsOtherDevice);
        args.putString("otherDeviceURL", otherDeviceURL);
        args.putStringArray("otherDeviceNames", otherDeviceNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only set by newInstance, so creating the fragment any other way leaves
        // getArguments null and this method throws.
        Bundle args = getArguments();
        title = args.getString("title");
        subTitle = args.getString("subTitle");
        joinAll = args.getBoolean("joinAll");
        startBroadcasting = args.getBoolean("startBroadcasting");
        stopBroadcasting = args.getBoolean("stopBroadcasting");
        videoSourceName = args.getString("videoSourceName");
        videoSourceIsLocalOther = args.getBoolean("videoSourceIsOtherDevice");
        otherDeviceURL = args.getString("otherDeviceURL");
        otherDeviceNames = args.getStringArray("otherDeviceNames");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set width of bottom sheet to 75% (landscape) or 87% (portrait) of the screen width
        Dialog dialog = getDialog();
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // Worked example: a 1080 px wide portrait screen gives (int)(1080 * 0.87) = 939 px, and a
        // 2400 px landscape screen gives 1800 px. The height is kept from the window's current
        // attributes.
        double multiplier = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? .75 : .87;
        int width = (int)(getResources().getDisplayMetrics().widthPixels * multiplier);
        dialog.getWindow().setLayout(width, params.height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to the activity, so its network state is shared with the
        // activity's other fragments. showAddOther and showEditOther depend on this field being
        // set here.
        networkViewModel = new ViewModelProvider(getActivity()).get(NetworkViewModel.class);
        View v = inflater.inflate(R.layout.dialog_mission_action_select, container, false);

        TextView titleText = (TextView) v.findViewById(R.id.mission_action_select_title);
        titleText.setText(title);

        TextView subTitleText = (TextView) v.findViewById(R.id.mission_action_select_desc);
        subTitleText.setText(subTitle);
        // The description row is hidden for both a null and an empty subtitle.
        subTitleText.setVisibility((subTitle != null && subTitle.length() > 0) ? View.VISIBLE : View.GONE);

        TextView view = v.findViewById(R.id.add_all);
        view.setOnClickListener(v1 -> {
            ViewEventBus.getInstance().post(new AddAllDevicesEvent());
            dismiss();
        });
        view.setVisibility(joinAll ? View.VISIBLE : View.GONE);
        // The separator copies its row's visibility so a hidden action leaves no stray divider.
        v.findViewById(R.id.add_all_sep).setVisibility(view.getVisibility());

        // The add-other and select-devices rows have no visibility flag and are always shown.
        view = v.findViewById(R.id.add_other);
        view.setOnClickListener(v1 -> {
            // The next dialog is shown through the activity's fragment manager, so dismissing this
            // sheet right afterwards does not remove it.
            showAddOther();
            dismiss();
        });

        view = v.findViewById(R.id.edit_device);
        view.setVisibility(videoSourceIsLocalOther ? View.VISIBLE : View.GONE);
        // The resource string is a MessageFormat pattern whose argument is filled with
        // videoSourceName.
        view.setText(MessageFormat.format(getResources().getText(R.string.mission_actions_edit_device).toString(), videoSourceName));
        view.setOnClickListener(v1 -> {
            showEditOther();
            dismiss();
        });

        view = v.findViewById(R.id.start_broadcasting);
        view.setOnClickListener(v1 -> {
            ViewEventBus.getInstance().post(new StartBroadcastingEvent());
            dismiss();
        });
        view.setVisibility(startBroadcasting ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.start_broadcasting_sep).setVisibility(view.getVisibility());

        view = v.findViewById(R.id.stop_broadcasting);
        view.setOnClickListener(v1 -> {
            ViewEventBus.getInstance().post(new StopBroadcastingEvent());
            dismiss();
        });
        view.setVisibility(stopBroadcasting ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.stop_broadcasting_sep).setVisibility(view.getVisibility());

        view = v.findViewById(R.id.select_devices);
        view.setOnClickListener(v1 -> {
            ViewEventBus.getInstance().post(new SelectDevicesEvent());
            dismiss();
        });

        Button cancel = v.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(v1 -> dismiss());

        return v;
    }

    /**
     * Opens an empty add dialog and passes it the existing device names. Without a validated
     * network, only a notice is shown and nothing opens.
     */
    protected void showAddOther() {
        if (networkViewModel.hasValidatedNetwork()) {
            OtherDeviceAddDialogFragment fragment = new OtherDeviceAddDialogFragment("", "", true, otherDeviceNames);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragment.show(fragmentManager, "ADD_OTHER_DEVICE_DIALOG");
        }
        else {
            AndroidAppDef.notifyNoNetwork(getContext());
        }
    }

    protected void showEditOther() {
        if (networkViewModel.hasValidatedNetwork()) {
            // Passes the current source's name and URL so the edit menu starts from them. It
            // reuses the same fragment tag as the add dialog.
            OtherDeviceEditMenuDialogFragment fragment = OtherDeviceEditMenuDialogFragment.newInstance(videoSourceName, otherDeviceURL, otherDeviceNames);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragment.show(fragmentManager, "ADD_OTHER_DEVICE_DIALOG");
        }
        else {
            AndroidAppDef.notifyNoNetwork(getContext());
        }
    }

}
