/*
 * Declares only the callback interface, and the fragment adds no view or logic of its own, so
 * hosts see just onAddMission.
 */
package com.zaldania.aeryonconnect.views;

import androidx.fragment.app.Fragment;

/**
 * Fragment for the case of no missions. Only its listener is used: the host activity implements
 * it to create a mission.
 */
public class EmptyMissionsFragment extends Fragment {

    public interface OnEmptyMissionFragmentInteractionListener {
        void onAddMission();
    }
}
