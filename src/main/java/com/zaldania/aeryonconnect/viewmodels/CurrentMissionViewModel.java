/*
 * Tracks the selected mission and two UI flags for the mission picker. The current mission mirrors
 * SourceStreamManager.setMission through a listener that is added on first use and removed in
 * onCleared. setCurrentMission writes through the manager rather than to the LiveData. The
 * selecting and pick-cancelled flags are local LiveData, created on demand and seeded with false.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.fc.properties.observable.ValueChangeListener;

public class CurrentMissionViewModel extends ViewModel  {

    private MutableLiveData<Mission> mCurrentMission;
    private MutableLiveData<Boolean> mMissionSelecting;
    private MutableLiveData<Boolean> mMissionPickCancelled;
    private ValueChangeListener<Mission> mCurrentMissionListener =
            new ValueChangeListener<Mission>() {
                @Override
                public void valueChanged() {
                    mCurrentMission.postValue(newValue);
                }
            };

    @Override
    protected void onCleared() {
        SourceStreamManager.getInstance().setMission.removeValueChangeListener(mCurrentMissionListener);
    }

    public CurrentMissionViewModel() {
    }

    public LiveData<Mission> getCurrentMission() {
        if (mCurrentMission == null) {
            mCurrentMission = new MutableLiveData<>();
            loadCurrentMission();
        }
        return mCurrentMission;
    }

    private void loadCurrentMission() {
        SourceStreamManager manager = SourceStreamManager.getInstance();
        manager.setMission.addValueChangeListener(mCurrentMissionListener);
        mCurrentMission.setValue(manager.setMission.getValue());
    }

    public LiveData<Boolean> getMissionSelecting() {
        if (mMissionSelecting == null) {
            mMissionSelecting = new MutableLiveData<>();
            loadMissionSelecting();
        }
        return mMissionSelecting;
    }

    private void loadMissionSelecting() {
        mMissionSelecting.setValue(false);
    }

    /**
     * Goes through the getter so the LiveData exists first; the cast holds because the getter only
     * creates a MutableLiveData. setValue here must run on the main thread.
     */
    public void resetMissionPickCancelled() {
        ((MutableLiveData<Boolean>) getMissionPickCancelled()).setValue(false);
    }
    public void setMissionPickCancelled() {
        ((MutableLiveData<Boolean>) getMissionPickCancelled()).setValue(true);
    }
    public LiveData<Boolean> getMissionPickCancelled() {
        if (mMissionPickCancelled == null) {
            mMissionPickCancelled = new MutableLiveData<>();
            mMissionPickCancelled.setValue(false);
        }
        return mMissionPickCancelled;
    }

    public boolean isCurrentMissionHandlingImages() {
        SourceStreamManager manager = SourceStreamManager.getInstance();
        // Both flags are unboxed, so each must hold a non-null value. The result is true if an
        // image is being downloaded or streamed, and the second flag is read only when the first
        // is false.
        if ((manager.isDownloadingImage.getValue() || manager.isStreamingImage.getValue())) {
            return true;
        }

        return false;
    }

    /**
     * Does not touch mCurrentMission directly; that LiveData changes only through the listener on
     * the manager's setMission property.
     */
    public void setCurrentMission(Mission mission) {
        SourceStreamManager.getInstance().setMission(mission);
    }

}
