/*
 * Bottom sheet that offers phone actions for a mission: add or remove this phone, add another
 * device, select devices, or cancel. newInstance puts the title, subtitle, join flag and other
 * device names into the arguments bundle, and onCreate reads them back, so the values survive
 * recreation. onCreateView builds the sheet and wires each option. Add/remove and select devices
 * post events on ViewEventBus and dismiss the sheet. Add-other dismisses the sheet and then opens
 * OtherDeviceAddDialogFragment when the network is validated, or shows a no-network notice.
 * onResume sets the window width to a fraction of the screen width.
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

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.viewmodels.NetworkViewModel;
import com.zaldania.aeryonconnect.views.events.AddRemovePhoneEvent;
import com.zaldania.aeryonconnect.views.events.SelectDevicesEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.zaldania.android.appdef.AndroidAppDef;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MissionActionPhoneSelectDialogFragment extends BottomSheetDialogFragment {
     /**
     * Network View Model from Parent Activity
     */
    private NetworkViewModel networkViewModel;
    /**
     * Passed unchanged to the add-other dialog.
     */
    private String[] otherDeviceNames;

    private String title;
    private String subTitle;
    /**
     * Chooses the add or remove text, sets the flag carried by the posted event, and shows or
     * hides the add/remove option.
     */
    private boolean join;

    /**
     * Constructor.
     */
    public MissionActionPhoneSelectDialogFragment(){ }

    /**
     * Construct new instance
     *
     * @return New Fragment object
     */
    public static MissionActionPhoneSelectDialogFragment newInstance(String title, String subTitle,
                                                                     boolean join,
                                                                     String[] otherDeviceNames) {
        // Values go through the arguments bundle because the system recreates fragments with the
        // no-argument constructor and restores only their arguments.
        final MissionActionPhoneSelectDialogFragment fragment = new MissionActionPhoneSelectDialogFragment();
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        args.putBoolean("join", join);
        args.putStringArray("otherDeviceNames", otherDeviceNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Expects the bundle built by newInstance; each field is read back under the same key it
        // was stored with.
        title = args.getString("title");
        subTitle = args.getString("subTitle");
        join = args.getBoolean("join");
        otherDeviceNames = args.getStringArray("otherDeviceNames");
    }

    @Override
    public void onResume() {
        super.onResume();

        int width;
        final Dialog dialog = getDialog();
        final WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // The sheet is 87% of the screen width in portrait and 75% in landscape; for example, a
        // 1080 px wide portrait screen gives (int)(939.6) = 939 px. The height is kept as it is.
        double modifier = 0.87;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            modifier = 0.75;
        }
        width = (int) (getResources().getDisplayMetrics().widthPixels * modifier);

        dialog.getWindow().setLayout(width, layoutParams.height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Activity-scoped, so the network state seen here is the one the activity holds.
        networkViewModel = new ViewModelProvider(getActivity()).get(NetworkViewModel.class);

        view = inflater.inflate(R.layout.dialog_mission_action_phone_select, container, false);

        TextView txtTitle = (TextView) view.findViewById(R.id.mission_action_phone_select_title);
        txtTitle.setText(title);
        TextView txtSubTitle = (TextView) view.findViewById(R.id.mission_action_phone_select_desc);
        txtSubTitle.setText(subTitle);
        // The subtitle row is hidden when the subtitle is null or empty.
        txtSubTitle.setVisibility(subTitle != null && subTitle.length() > 0 ? View.VISIBLE : View.GONE);

        TextView addRemove = (TextView) view.findViewById(R.id.add_remove);
        View separator2 = view.findViewById(R.id.phone_select_sep2);
        addRemove.setText(join ? getResources().getString(R.string.mission_actions_add_phone) : getResources().getString(R.string.mission_actions_remove_phone));
        addRemove.setOnClickListener(v -> {
            // The event carries the join flag so its subscriber knows whether to add or remove the
            // phone.
            ViewEventBus.getInstance().post(new AddRemovePhoneEvent(join));
            this.dismiss();
        });
        // The option and its separator are visible only when join is true.
        addRemove.setVisibility(join ? View.VISIBLE : View.GONE);
        separator2.setVisibility(join ? View.VISIBLE : View.GONE);

        TextView addOther = view.findViewById(R.id.add_other);
        addOther.setOnClickListener(v -> {
            // Closes this sheet before opening the follow-up dialog, so the two sheets are not
            // stacked.
            this.dismiss();
            showAddOther();
        });

        TextView selectDevices = (TextView) view.findViewById(R.id.select_devices);
        selectDevices.setOnClickListener(v -> {
            ViewEventBus.getInstance().post(new SelectDevicesEvent());
            this.dismiss();
        });

        Button button = (Button) view.findViewById(R.id.cancel_button);
        button.setOnClickListener(v -> {
            this.dismiss();
        });

        return view;
    }

    /**
     * Opens the add-device dialog only on a validated network; otherwise the user gets a
     * no-network notice and nothing else happens.
     */
    protected void showAddOther() {
        if (networkViewModel.hasValidatedNetwork()) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Opens with an empty title and subtitle, the flag set to true and this sheet's device
            // names.
            final OtherDeviceAddDialogFragment otherDeviceAddDialogFragment = new OtherDeviceAddDialogFragment("", "", true, otherDeviceNames);
            otherDeviceAddDialogFragment.show(fragmentManager, "ADD_OTHER_DEVICE_DIALOG");
        } else {
            AndroidAppDef.notifyNoNetwork(getContext());
        }
    }
}
