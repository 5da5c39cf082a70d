/*
 * Lists the current missions in a RecyclerView, shows a banner for locally detected aircraft, and
 * forwards the user's mission choice to the shared mission-select view model. Mission lists from
 * the fragment-scoped MissionListViewModel arrive in setMissions, which subscribes once to each
 * mission's participants LiveData and refreshes the adapter. The adapter then pulls names, ids and
 * participants through the AdapterProvider methods, which index into the list's current value. A
 * selected id is matched back to its mission by hashCode. The local flyer list drives the banner,
 * and tapping the banner adds every flyer plus the phone as participants.
 */
package com.zaldania.aeryonconnect.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Participants;
import com.zaldania.aeryonconnect.viewmodels.FlyerSourceListViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionListViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionSelectViewModel;
import com.zaldania.aeryonconnect.viewmodels.ParticipantViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ActiveMissionsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActiveMissionsFragment extends Fragment implements MissionsAdapter.AdapterProvider, MissionsAdapter.OnMissionSelectedListener {
    /**
     * Copy of the latest local flyer list, never null; the banner click handler reads it, so it
     * must hold what the chip count shows.
     */
    @NonNull
    private List<AircraftSource> aircraftSourceList = new ArrayList<AircraftSource>();
    /**
     * One participants LiveData per mission, keyed by Mission equality. Entries are added in
     * setMissions and cleared when the view is destroyed, so each mission is observed at most once
     * for the life of each view.
     */
    private HashMap<Mission, LiveData<Participants>> mParticipants = new HashMap<Mission, LiveData<Participants>>();
    private MissionsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private View mLocalVehicleBanner;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MissionListViewModel mMissionListViewModel;
    private MissionSelectViewModel mMissionSelectViewModel;
    private ParticipantViewModel mParticipantsViewModel;
    private FlyerSourceListViewModel mFlyerListViewModel;

    public ActiveMissionsFragment() {
        // Required empty public constructor
    }

    public static ActiveMissionsFragment newInstance() {
        ActiveMissionsFragment fragment = new ActiveMissionsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_active_missions,
                container, false);

        // These three come from the activity's store, so any fragment or activity using that store
        // shares the same instances. The mission list is scoped to this fragment.
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        mMissionSelectViewModel = provider.get(MissionSelectViewModel.class);
        mParticipantsViewModel = provider.get(ParticipantViewModel.class);
        mFlyerListViewModel = provider.get(FlyerSourceListViewModel.class);
        mMissionListViewModel = new ViewModelProvider(this).get(MissionListViewModel.class);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewMissions);

        mLayoutManager = new SetScrollableLayoutManager(getActivity().getApplicationContext());
        mAdapter = new MissionsAdapter(this, this);

        // Marks the RecyclerView's size as fixed, so item changes don't trigger its own
        // re-measure.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mLocalVehicleBanner = v.findViewById(R.id.localVehicleBanner);
        mLocalVehicleBanner.setOnClickListener(view -> {
            // add all the detected participants
            for (AircraftSource flyer : aircraftSourceList)
                mMissionSelectViewModel.addParticipant(flyer);
            // add the phone participant too
            mMissionSelectViewModel.addPhoneParticipant();
        });

        // Connect the swipe refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshMissions);
        // The spinner is stopped at once rather than when the refresh ends; new data reaches the
        // list through the getMissions observer.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            mMissionListViewModel.refreshMissionList();
        });
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed;
        // onDestroyView clears mParticipants to match.
        mMissionListViewModel.getMissions().observe(getViewLifecycleOwner(), missions -> setMissions(missions));
        mFlyerListViewModel.getLocalFlyerList().observe(getViewLifecycleOwner(), flyers -> setLocalFlyerSourceList(flyers));

        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and refresh listener lets the destroyed view drop its references
        // to this fragment. Clearing the map makes the next view subscribe to participants again.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(null);
        }
        mParticipants.clear();
        super.onDestroyView();
    }

    /**
     * A null list is treated as empty. For example, three flyers set the chip to "3" and show the
     * banner, while zero hide it with GONE.
     */
    private void setLocalFlyerSourceList(@Nullable List<AircraftSource> flyerSourceList) {
        aircraftSourceList.clear();
        if(null != flyerSourceList)
            aircraftSourceList.addAll(flyerSourceList);
        if (aircraftSourceList.size() > 0) {
            TextView chipText = mLocalVehicleBanner.findViewById(R.id.chipText);
            chipText.setText(String.valueOf(aircraftSourceList.size()));
            mLocalVehicleBanner.setVisibility(View.VISIBLE);
        } else {
            mLocalVehicleBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public int getMissionCount() {
        List<Mission> missionList = mMissionListViewModel.getMissions().getValue();
        return missionList == null ? 0 : missionList.size();
    }

    @Override
    public long getMissionId(int index) {
        List<Mission> missionList = mMissionListViewModel.getMissions().getValue();
        // The mission's hashCode serves as the row id; getMission uses the same value to map a
        // selection back.
        return missionList == null ? 0 : missionList.get(index).hashCode();
    }

    @Override
    public String getMissionName(int index) {
        List<Mission> missionList = mMissionListViewModel.getMissions().getValue();
        return missionList == null ? null : missionList.get(index).missionName;
    }

    @Override
    public byte[] getMissionThumb(int index) {
        // No thumbnail is supplied for any mission.
        return null;
    }

    /**
     * A mission already in the map keeps its existing LiveData and is not observed again. The
     * adapter is notified even when the list is null.
     */
    private void setMissions(@Nullable List<Mission> missions) {
        if (missions != null) {
            for (Mission m : missions) {
                LiveData<Participants> liveParticipants = mParticipants.get(m);
                if (liveParticipants == null) {
                    liveParticipants = mParticipantsViewModel.getParticipants(m);
                    liveParticipants.observe(getViewLifecycleOwner(), p -> {
                        // Finds the row by equality with p.mission in the current list. A result
                        // of -1 means the mission has left the list, so nothing is redrawn.
                        int index = mMissionListViewModel.getMissions().getValue().indexOf(p.mission);
                        if (index >= 0) {
                            mAdapter.notifyItemChanged(index, null);
                        }
                    });
                    mParticipants.put(m, liveParticipants);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public Participants getMissionParticipants(int index) {
        // Returns null when there is no list, no subscription exists for that mission, or its
        // participants have not arrived yet.
        List<Mission> missionList = mMissionListViewModel.getMissions().getValue();
        if (missionList == null)
            return null;
        Mission mission = missionList.get(index);
        LiveData<Participants> liveData = mParticipants.get(mission);
        return liveData == null ? null : liveData.getValue();
    }

    private Mission getMission(long missionId) {
        List<Mission> missionList = mMissionListViewModel.getMissions().getValue();
        if (missionList == null)
            return null;
        // Linear scan that returns the first mission whose hashCode equals the id, or null if none
        // does.
        for (Mission m : missionList) {
            if (m.hashCode() == missionId)
                return m;
        }
        return null;
    }

    @Override
    public void onMissionSelected(long missionId) {
        // An id with no matching mission is ignored.
        Mission mission = getMission(missionId);
        if (mission != null)
            mMissionSelectViewModel.setMission(mission);
    }
}
