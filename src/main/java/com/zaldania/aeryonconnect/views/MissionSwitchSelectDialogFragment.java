/*
 * Offers a dialog listing devices to switch to, built from three parallel arrays indexed alike:
 * aircraft flags, names and local flags. Tapping a row's label posts a SwitchDeviceEvent with that
 * row's name and closes the dialog. The arrays travel through newInstance's arguments and are
 * restored in onCreate.
 */
package com.zaldania.aeryonconnect.views;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.views.events.SwitchDeviceEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;

public class MissionSwitchSelectDialogFragment extends DialogFragment {

    private boolean[] aircraft;
    private String[] names;
    private boolean[] local;

    public static MissionSwitchSelectDialogFragment newInstance(boolean[] aircraft, String[] names, boolean[] local) {
        MissionSwitchSelectDialogFragment fragment = new MissionSwitchSelectDialogFragment();
        Bundle args = new Bundle();
        args.putBooleanArray("aircraft", aircraft);
        args.putStringArray("names", names);
        args.putBooleanArray("local", local);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.aircraft = args.getBooleanArray("aircraft");
        this.names = args.getStringArray("names");
        this.local = args.getBooleanArray("local");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set width of the dialog to 75% (landscape) or 87% (portrait) of the screen width
        Dialog dialog = getDialog();
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        double multiplier = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)? .75 : .87;
        int width = (int)(getResources().getDisplayMetrics().widthPixels * multiplier);
        // For a 1080 px portrait screen the dialog becomes (int)(1080 * 0.87) = 939 px wide, with
        // its height unchanged.
        dialog.getWindow().setLayout(width, params.height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_mission_participant_switch, container, false);

        LinearLayout participantLayout = (LinearLayout) v.findViewById(R.id.mission_participant_layout);

        // Rows are built only when aircraft and names have equal length; otherwise the list stays
        // empty. local is indexed with the same i, so it must be at least as long as names.
        if (aircraft.length == names.length) {
            for (int i = 0; i < names.length; i++) {

                View sourceItemView = getLayoutInflater().inflate(R.layout.view_holder_participant_switch, participantLayout, false);

                // Only non-aircraft rows switch their icon to the phone. Aircraft rows keep the
                // layout's default image.
                if (!aircraft[i]) {
                    ImageView participantImage = (ImageView) sourceItemView.findViewById(R.id.participantImage);
                    participantImage.setImageResource(R.drawable.chip_phone);
                }

                TextView participantLabel = (TextView) sourceItemView.findViewById(R.id.participantLabel);
                // Local devices use the param_local format with the name as its argument; others
                // show the bare name.
                if (local[i])
                    participantLabel.setText(getString(R.string.param_local, names[i]));
                else
                    participantLabel.setText(names[i]);

                // The tag stores the index so the click handler can look up names[idx] for the
                // event.
                participantLabel.setTag(i);
                participantLabel.setOnClickListener(view -> {
                    int idx = (Integer) view.getTag();
                    SwitchDeviceEvent event = new SwitchDeviceEvent(names[idx]);
                    ViewEventBus.getInstance().post(event);
                    dismiss();
                });

                participantLayout.addView(sourceItemView);

                // The cancel button only closes the dialog and posts no event.
                Button cancel = v.findViewById(R.id.cancel_button);
                cancel.setOnClickListener(v1 -> dismiss());
            }
        }
        return v;
    }

}
