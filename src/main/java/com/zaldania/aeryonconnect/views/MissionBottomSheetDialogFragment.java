/*
 * Fills a picker bottom sheet with missions from MissionListViewModel, keeping value 0 for a
 * create-mission entry and shifting each loaded mission up by one. Observers registered in
 * onViewCreated start a list refresh when the access token state becomes 1 and show a loading
 * status while refreshing. They also report non-zero refresh results in a Snackbar and resize the
 * picker when the list arrives. A chosen mission is written to the activity-scoped
 * CurrentMissionViewModel, and closing the sheet marks the pick as cancelled there.
 */
package com.zaldania.aeryonconnect.views;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zaldania.aeryonconnect.R;
import com.zaldania.aeryonconnect.managers.GetMissionsResult;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.utils.ServerErrorMessageUtil;
import com.zaldania.aeryonconnect.viewmodels.AccessTokenViewModel;
import com.zaldania.aeryonconnect.viewmodels.CurrentMissionViewModel;
import com.zaldania.aeryonconnect.viewmodels.MissionListViewModel;
import com.zaldania.aeryonconnect.views.events.SnackBarEvent;
import com.zaldania.aeryonconnect.views.events.ViewEventBus;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class MissionBottomSheetDialogFragment extends PickerBottomSheetDialogFragment {

    /**
     * Null until the first list arrives. The formatter and processSelection index into it with
     * value - 1.
     */
    private List<Mission> mMissions;

    private MissionListViewModel mMissionListViewModel;
    private AccessTokenViewModel mAccessTokenViewModel;
    private CurrentMissionViewModel mCurrentMissionViewModel;

    /**
     * The list and token view models live with this fragment, while the current-mission one is
     * shared with the activity so the choice outlives this sheet. onViewCreated uses all three
     * fields, so this must run before it.
     */
    protected void setupViewModels() {
        ViewModelProvider vpViewModel = new ViewModelProvider(this);

        mMissionListViewModel = vpViewModel.get(MissionListViewModel.class);
        mAccessTokenViewModel = vpViewModel.get(AccessTokenViewModel.class);
        mCurrentMissionViewModel = new ViewModelProvider(getActivity()).get(CurrentMissionViewModel.class);
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mMissionListViewModel.getLastRefreshMissionResult().observe(getViewLifecycleOwner(), new Observer<GetMissionsResult>() {
            @Override
            public void onChanged(GetMissionsResult refreshMissionResult) {
                if (refreshMissionResult != null) {
                    // Zero counts as success and shows nothing; any other code is turned into a
                    // message by ServerErrorMessageUtil.
                    int iResult = refreshMissionResult.getResult();
                    if (iResult != 0) {
                        Snackbar.make(getView(), ServerErrorMessageUtil.getErrorMessage(getContext(), iResult), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        mMissionListViewModel.getMissionListRefreshing().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean missionListRefreshing) {
                if(missionListRefreshing)
                {
                    setStatus(getString(R.string.loading));
                }
                else {
                    setStatus(null);
                }
            }
        });

        mMissionListViewModel.getMissions().observe(getViewLifecycleOwner(), new Observer<List<Mission>>() {
            @Override
            public void onChanged(List<Mission> missions) {
                mMissions = missions;
                if(missions != null) {
                    // The maximum equals the list size because value 0 is the create entry. With 3
                    // missions the values run 0 to 3, and value 2 shows mMissions.get(1).
                    getPicker().setMaxValue(missions.size());
                }
            }
        });

        mAccessTokenViewModel.getAccessTokenState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer accessTokenSessionState) {
                // State 1 starts a refresh and state 3 closes the sheet; other states are ignored.
                if (accessTokenSessionState == 1) {
                    mMissionListViewModel.refreshMissionList();
                } else if (accessTokenSessionState == 3) {
                    dismiss();
                }
            }
        });
    }

    protected void setupPicker(android.widget.NumberPicker picker) {
        // Only the create-mission entry is shown until the missions are loaded

        picker.setMaxValue(0);
        picker.setFormatter(new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                if(value == 0) {
                    return getString(R.string.bottom_sheet_create_mission);
                } else {
                    return ellipsizeText(mMissions.get(value - 1).missionName);
                }
            }
        });
        picker.invalidate();
    }

    /**
     * Value 0 opens the create dialog, which dismisses this sheet itself. Any other value selects
     * mMissions.get(iCurrent - 1) and then closes the sheet.
     */
    protected void processSelection(int iCurrent) {
        if(iCurrent == 0) {
            showCreateMissionDialog();
        } else {
            selectMission(mMissions.get(iCurrent - 1));
            dismiss();
        }
    }

    protected void onClosed() {
        // Update status of current mission pick to canceled
        mCurrentMissionViewModel.setMissionPickCancelled();
        super.onClosed();
    }

    private void showCreateMissionDialog() {
        dismiss();

        CreateMissionDialogFragment fragment = new CreateMissionDialogFragment();
        fragment.show(getFragmentManager(), "CREATE_MISSION_DIALOG");
    }

    /**
     * A null mission marks the pick as cancelled and posts an error SnackBarEvent instead of
     * setting the current mission.
     */
    private void selectMission(Mission mission) {
        if (mission != null) {
            mCurrentMissionViewModel.setCurrentMission(mission);
        } else {
            String err_notFound = getContext().getString(R.string.error_problem_selecting_the_mission);
            SnackBarEvent event = new SnackBarEvent(err_notFound);
            mCurrentMissionViewModel.setMissionPickCancelled();

            // The SnackBar is shown by the event bus subscriber
            ViewEventBus.getInstance().post(event);
        }
    }
}
