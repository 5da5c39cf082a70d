/*
 * Feeds a RecyclerView of missions from an AdapterProvider, binding each position's id, name,
 * participants and thumbnail into a MissionViewHolder. Selection goes through the
 * OnMissionSelectedListener, which every holder receives when it is created.
 */
package com.zaldania.aeryonconnect.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.Participants;

public class MissionsAdapter extends RecyclerView.Adapter<MissionViewHolder> {
    /**
     * Source of the row data; every method takes the same position index, so they must agree on
     * ordering and count.
     */
    public interface AdapterProvider
    {
            int getMissionCount();
            long getMissionId(int position);
            String getMissionName(int position);
            Participants getMissionParticipants(int position);
            byte[] getMissionThumb(int position);
    }
    public interface OnMissionSelectedListener
    {
        void onMissionSelected(long id);
    }

    private final AdapterProvider provider;
    private OnMissionSelectedListener onMissionSelectedListener;

    MissionsAdapter(AdapterProvider provider, OnMissionSelectedListener onMissionSelectedListener) {
        this.provider = provider;
        this.onMissionSelectedListener = onMissionSelectedListener;
        // Stable ids come from the provider's mission ids, so the ids must be unique and must not
        // change for a given mission.
        setHasStableIds(true);
    }

    @Override
    public MissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_mission, parent, false);
        return new MissionViewHolder(root, onMissionSelectedListener);
    }

    @Override
    public void onBindViewHolder(MissionViewHolder holder, int position)
    {
        // The participants row reads getParticipants from the provider's result, so the provider
        // must return a non-null Participants for each position.
        holder.setMissionId(provider.getMissionId(position));
        holder.setMissionName(provider.getMissionName(position));
        holder.setParticipants(provider.getMissionParticipants(position).getParticipants());
        holder.setMissionThumbnail(provider.getMissionThumb(position));
    }

    @Override
    public int getItemCount()
    {
            return provider.getMissionCount();
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the mission id itself as the stable item id, matching the id the holder receives in
        // onBindViewHolder.
        return provider.getMissionId(position);
    }
}
