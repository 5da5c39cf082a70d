/*
 * Lists each participant from the parcelled list as a row with an icon, a label and a switch, so
 * the user can toggle which ones are selected. Toggles write straight into the same
 * ParticipantSelectParcelable objects held in pList. Done posts the whole list, selected or not,
 * in an AddDevicesEvent before closing the sheet. The list arrives only through newInstance's
 * arguments and is read back in onCreate.
 */
package com.zaldania.aeryonconnect.views;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.views.events.AddDevicesEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.zaldania.aeryonconnect.views.parcelable.ParticipantSelectParcelable;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class MissionParticipantSelectDialogFragment extends BottomSheetDialogFragment {

    private ArrayList<ParticipantSelectParcelable> pList;

    public static MissionParticipantSelectDialogFragment newInstance(ArrayList<ParticipantSelectParcelable> pList) {
        MissionParticipantSelectDialogFragment fragment = new MissionParticipantSelectDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("pList", pList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The list must be present, because onCreateView iterates it without a null check.
        this.pList = args.getParcelableArrayList("pList");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set width of bottom sheet to 75% (landscape) or 87% (portrait) of the screen width
        Dialog dialog = getDialog();
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // For a 1440 px landscape width the sheet becomes (int)(1440 * 0.75) = 1080 px wide.
        double multiplier = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? .75 : .87;
        int width = (int)(getResources().getDisplayMetrics().widthPixels * multiplier);
        dialog.getWindow().setLayout(width, params.height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_mission_participant_select, container, false);

        LinearLayout participantLayout = (LinearLayout) v.findViewById(R.id.mission_participant_layout);

        for (int i = 0; i < pList.size(); i++) {
            final ParticipantSelectParcelable p = pList.get(i);

            View sourceItemView = getLayoutInflater().inflate(R.layout.view_holder_participant_select, participantLayout, false);


            // A non-aircraft entry always gets the phone icon, even if otherDevice is set. An
            // aircraft with otherDevice gets the other-device icon, and any other aircraft gets
            // the ranger icon.
            if (!p.aircraft){
                ImageView participantImage = (ImageView) sourceItemView.findViewById(R.id.participantImage);
                participantImage.setImageResource(R.drawable.chip_phone);
            } else if (p.otherDevice) {
                ImageView participantImage = (ImageView) sourceItemView.findViewById(R.id.participantImage);
                participantImage.setImageResource(R.drawable.other_device);
            } else {
                ImageView participantImage = (ImageView) sourceItemView.findViewById(R.id.participantImage);
                participantImage.setImageResource(R.drawable.chip_ranger);
            }

            TextView participantLabel = (TextView) sourceItemView.findViewById(R.id.participantLabel);
            participantLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            // Non-aircraft entries show a fixed phone-camera label instead of their name.
            if (p.aircraft) {
                participantLabel.setText(p.name);
            } else {
                participantLabel.setText(getContext().getText(R.string.phone_camera_option));
            }

            Switch toggleSwitch = (Switch) sourceItemView.findViewById(R.id.participatingSwitch);
            // The initial state is applied before the listener is attached, so it does not write
            // back into the parcelable.
            toggleSwitch.setChecked(p.selected);
            // The tag holds the row's index into pList, which the listener uses to find the entry
            // to update.
            toggleSwitch.setTag(i);
            if (!p.aircraft) {
                // The content description is the label text with an sw_ prefix.
                toggleSwitch.setContentDescription("sw_" + getContext().getText(R.string.phone_camera_option));
            }else {
                toggleSwitch.setContentDescription("sw_" + p.name);
            }
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int idx = (Integer) buttonView.getTag();
                    ParticipantSelectParcelable p = pList.get(idx);
                    p.selected = isChecked;
                }
            });

            participantLayout.addView(sourceItemView);
        }

        Button done = v.findViewById(R.id.done_button);
        done.setOnClickListener(v1 -> {

            // The event carries the edited list, so receivers must read each entry's selected flag
            // rather than assume every entry was chosen.
            AddDevicesEvent event = new AddDevicesEvent(pList);
            ViewEventBus.getInstance().post(event);
            dismiss();
        });
        return v;
    }

}
