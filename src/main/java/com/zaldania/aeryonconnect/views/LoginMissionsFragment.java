/*
 * Shows the mission login screen, where tapping the logo or the login button calls back into the
 * host activity, and one of two banners shows whether any local aircraft are known. onAttach
 * requires the host to implement the nested listener interface and throws otherwise. onCreateView
 * gets both view models from the activity scope, so they are shared with the activity and its
 * other fragments. A LiveData observer on the local flyer list calls setLocalFlyerSourceList,
 * which copies the list into the fragment's own list and switches the banners. Tapping the found
 * banner adds each stored source as a mission participant, then adds the phone.
 */
package com.zaldania.aeryonconnect.views;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.Objects.nonNull;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.zaldania.aeryonconnect.viewmodels.CurrentFlyerListViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionSelectViewModel;

import java.util.ArrayList;
import java.util.List;

public class LoginMissionsFragment extends Fragment {

    /**
     * Implemented by the host activity; onLogin runs when either the logo or the login button is
     * tapped.
     */
    public interface OnLoginMissionFragmentInteractionListener {
        void onLogin();
    }

    /**
     * Local aircraft sources currently known
     */
    private List<AircraftSource> aircraftSourceList = new ArrayList<>();

    /**
     * Local Aircraft found Banner
     */
    private View mLocalVehicleFoundBanner;

    /**
     * Local Aircraft not found Banner
     */
    private View mLocalVehicleMissingBanner;

    /**
     * CurrentFlyerList View Model from Parent Activity
     */
    private CurrentFlyerListViewModel mCurrentFlyerListViewModel;

    /**
     * Mission Select View Model from Parent Activity
     */
    private MissionSelectViewModel mMissionSelectViewModel;

    /**
     * Interaction Listener
     */
    private OnLoginMissionFragmentInteractionListener mListener;

    /**
     * Construct new instance
     *
     * @return New Fragment object
     */
    public static LoginMissionsFragment newInstance() {
        return new LoginMissionsFragment();
    }

    /**
     * Constructor.
     */
    public LoginMissionsFragment(){ }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login_missions, container, false);
        // Scoped to the activity rather than the fragment, so both view models are the same
        // instances the activity and sibling fragments see.
        final ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
        mMissionSelectViewModel = viewModelProvider.get(MissionSelectViewModel.class);
        mCurrentFlyerListViewModel = viewModelProvider.get(CurrentFlyerListViewModel.class);

        View logo = view.findViewById(R.id.logo);
        View btnLogin = view.findViewById(R.id.btnLogin);
        // A single listener is shared by the logo and the button, so both act as the login
        // control.
        View.OnClickListener loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLogin();
            }
        };
        logo.setOnClickListener(loginClickListener);
        btnLogin.setOnClickListener(loginClickListener);

        // Show local vehicle found
        mLocalVehicleFoundBanner = view.findViewById(R.id.localVehicleFoundBanner);
        // Adds every source from the fragment's latest copy of the local flyer list, then the
        // phone itself, so the participants match the count shown on the chip.
        mLocalVehicleFoundBanner.setOnClickListener((View v) -> {
            for (AircraftSource aircraftSource : aircraftSourceList) {
                mMissionSelectViewModel.addParticipant(aircraftSource);
            }
            mMissionSelectViewModel.addPhoneParticipant();
        });

        // Show local vehicle not found
        mLocalVehicleMissingBanner = view.findViewById(R.id.localVehicleMissingBanner);

        // Bound to the view lifecycle, so updates stop once the view is destroyed; each emission,
        // including null, re-runs the banner update.
        mCurrentFlyerListViewModel.getLocalFlyerList().observe(getViewLifecycleOwner(), aircraftSources -> {
            setLocalFlyerSourceList(aircraftSources);
        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot receive onLogin.
        if (context instanceof OnLoginMissionFragmentInteractionListener) {
            mListener = (OnLoginMissionFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginMissionFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * Updates the internal aircraft source list, and updates the main display of local flyer
     * (if any exists)
     * @param aircraftSourceList new local aircraft sources, may be null
     */
    private void setLocalFlyerSourceList(final List<AircraftSource> aircraftSourceList) {
        // The field keeps its own list instance, so later changes to the caller's list do not
        // reach the click handler; a null input leaves it empty and shows the missing banner.
        this.aircraftSourceList.clear();
        if (nonNull(aircraftSourceList)) {
            this.aircraftSourceList.addAll(aircraftSourceList);
        }

        if (this.aircraftSourceList.size() > 0) {
            mLocalVehicleFoundBanner.setVisibility(VISIBLE);
            mLocalVehicleMissingBanner.setVisibility(GONE);
            final TextView chipText = mLocalVehicleFoundBanner.findViewById(R.id.chipText);
            // The chip shows the number of local sources; for example, three sources display "3".
            chipText.setText(String.valueOf(this.aircraftSourceList.size()));
        } else {
            mLocalVehicleFoundBanner.setVisibility(GONE);
            mLocalVehicleMissingBanner.setVisibility(VISIBLE);
        }
    }

}
