/*
 * Holds the views of one mission row in a RecyclerView and fills them through the package-level
 * setters. A tap anywhere on the row reports the stored mission id to the callback given at
 * construction.
 */
package com.zaldania.aeryonconnect.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.Participant;

import java.util.List;

public class MissionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView mMissionName;
    private ImageView mMissionThumbnail;
    private ParticipantsView mParticipants;

    /**
     * Defaults to 0 until setMissionId is called; onClick reports whatever value is held at the
     * time of the tap.
     */
    private long id;

    private MissionsAdapter.OnMissionSelectedListener onMissionSelectedListener;


    /**
     * The callback is required, because onClick calls it without a null check. The whole item view
     * is the click target.
     */
    MissionViewHolder(View itemView, MissionsAdapter.OnMissionSelectedListener callback) {
        super(itemView);

        mMissionThumbnail = (ImageView) itemView.findViewById(R.id.missionThumbnail);
        mMissionName = (TextView) itemView.findViewById(R.id.txtMission);
        mParticipants = (ParticipantsView) itemView.findViewById(R.id.participants);

        onMissionSelectedListener = callback;
        itemView.setOnClickListener(this);
    }

    void setMissionId(long id) { this.id = id; }

    void setMissionName(String name) { mMissionName.setText(name); }

    /**
     * The list is handed to ParticipantsView, which renders it.
     */
    void setParticipants(List<Participant> participants) {
        mParticipants.setParticipants(participants);
    }

    void setMissionThumbnail(byte[] imageBytes) {
        // When bytes are present they are decoded into a bitmap; a null array shows the default
        // camera image instead.
        if (imageBytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            mMissionThumbnail.setImageBitmap(bitmap);
        } else {
            mMissionThumbnail.setImageResource(R.drawable.camera_default2);
        }
    }

    @Override
    public void onClick(View v) {
        onMissionSelectedListener.onMissionSelected(this.id);
    }
}
