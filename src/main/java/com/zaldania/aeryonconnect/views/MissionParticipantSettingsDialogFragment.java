/*
 * Edits the sharing settings of one participant in a bottom sheet. Two switches write their state
 * into the parcelled ParticipantSettingsParcelable, and Done posts that object in a SettingsEvent
 * and closes the sheet. The object is passed through newInstance's arguments and read back in
 * onCreate.
 */
package com.zaldania.aeryonconnect.views;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.views.events.SettingsEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.zaldania.aeryonconnect.views.parcelable.ParticipantSettingsParcelable;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MissionParticipantSettingsDialogFragment extends BottomSheetDialogFragment {
    private ParticipantSettingsParcelable p;

    public static MissionParticipantSettingsDialogFragment newInstance(ParticipantSettingsParcelable p) {
        MissionParticipantSettingsDialogFragment fragment = new MissionParticipantSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("p", p);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.p = args.getParcelable("p");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set width of bottom sheet to 75% (landscape) or 87% (portrait) of the screen width
        Dialog dialog = getDialog();
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        double multiplier = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? .75 : .87;
        int width = (int)(getResources().getDisplayMetrics().widthPixels * multiplier);
        dialog.getWindow().setLayout(width, params.height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_mission_source_settings, container, false);

        TextView view = (TextView) v.findViewById(R.id.mission_source_settings_title);
        // The title is the param_settings_for string with the participant's name as its format
        // argument.
        view.setText(getResources().getString(R.string.param_settings_for, p.name));

        Switch toggleSwitch = (Switch) v.findViewById(R.id.share_location_switch);
        // The listener is set before setChecked. setChecked fires it only if the state changes,
        // and then it writes the same value back, so the stored flag is unchanged.
        toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            p.enableTelemetry = isChecked;
        });
        toggleSwitch.setChecked(p.enableTelemetry);
        // A hidden switch keeps its flag as passed in, and that value is still sent on Done.
        toggleSwitch.setVisibility(p.supportsTelemetry ? View.VISIBLE : View.GONE);

        toggleSwitch = v.findViewById(R.id.share_images_switch);
        toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            p.enableImages = isChecked;
        });
        toggleSwitch.setChecked(p.enableImages);
        // The same visibility rule applies to image sharing, driven by supportsImages.
        toggleSwitch.setVisibility(p.supportsImages ? View.VISIBLE : View.GONE);

        Button done = v.findViewById(R.id.done_button);
        done.setOnClickListener(v1 -> {

            // The event carries the same object the switches edited, holding every change made
            // since the sheet opened.
            SettingsEvent event = new SettingsEvent(p);
            ViewEventBus.getInstance().post(event);
            dismiss();
        });
        return v;
    }
}
