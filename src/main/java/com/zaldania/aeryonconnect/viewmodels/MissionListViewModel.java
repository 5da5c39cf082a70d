/*
 * Exposes the mission list and its refreshing flag as LiveData to the UI, backed by the shared
 * missions repository from SourceStreamManager, and wraps refresh and create requests as one-shot
 * result values. Each list LiveData is built lazily on first get, which registers a repository
 * listener and seeds the current value. onCleared detaches those listeners. Refresh and create
 * results are set and then cleared to null straight away, so observers see each outcome once and
 * must ignore null.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.CreateMissionResult;
import com.zaldania.aeryonconnect.managers.GetMissionsResult;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.entities.Source;
import com.zaldania.aeryonconnect.managers.entities.Stream;
import com.zaldania.aeryonconnect.repositories.MissionsRepository;
import com.fc.properties.observable.ValueChangeListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class MissionListViewModel extends ViewModel {
    private MutableLiveData<List<Mission>> mMissionList;
    private MutableLiveData<Boolean> mMissionListRefreshing;

    /**
     * Runs when the repository's missionVersion changes and re-reads the whole list. It uses
     * postValue because the repository may fire from a background thread.
     */
    private ValueChangeListener<Integer> mMissionVersionListener = new ValueChangeListener<Integer>() {
        @Override
        public void valueChanged() {
            mMissionList.postValue(
                SourceStreamManager.getInstance().getMissionsRepository().getMissions()
            );
        }
    };

    private ValueChangeListener<Boolean> mMissionListRefreshingListener = new ValueChangeListener<Boolean>() {
        @Override
        public void valueChanged() {
            // newValue comes from the listener itself, not from this class, and is forwarded as
            // the new refreshing state.
            mMissionListRefreshing.postValue(newValue);
        }
    };

    private MutableLiveData<GetMissionsResult> mLastRefreshMissionResult = new MutableLiveData<>();

    private MutableLiveData<CreateMissionResult> mLastCreateMissionResult = new MutableLiveData<>();

    @Override
    protected void onCleared() {
        SourceStreamManager.getInstance().getMissionsRepository().refreshing.removeValueChangeListener(mMissionListRefreshingListener);
        SourceStreamManager.getInstance().getMissionsRepository().missionVersion.removeValueChangeListener(mMissionVersionListener);
    }

    public LiveData<List<Mission>> getMissions() {
        // Lazy creation means the repository listener is only attached once a caller first asks
        // for the list, and only once per ViewModel.
        if (mMissionList == null) {
            mMissionList = new MutableLiveData<>();
            loadMissionList();
        }

        return mMissionList;
    }

    private void loadMissionList() {
        SourceStreamManager streamManager = SourceStreamManager.getInstance();
        // The listener is attached before the current list is read. A change in between is posted
        // and lands after the setValue below, so the latest list wins.
        streamManager.getMissionsRepository().missionVersion.addValueChangeListener(
                mMissionVersionListener
        );
        mMissionList.setValue(streamManager.getMissionsRepository().getMissions());
    }

    public LiveData<Boolean> getMissionListRefreshing() {
        if (mMissionListRefreshing == null) {
            mMissionListRefreshing = new MutableLiveData<>();
            loadMissionListRefreshing();
        }
        return mMissionListRefreshing;
    }

    private void loadMissionListRefreshing() {
        SourceStreamManager streamManager = SourceStreamManager.getInstance();
        streamManager.getMissionsRepository().refreshing.addValueChangeListener(
                mMissionListRefreshingListener
        );
        // Seeds the flag with the repository's current value so an observer sees a state before
        // the first change arrives.
        mMissionListRefreshing.setValue(streamManager.getMissionsRepository().refreshing.getValue());
    }

    public List<Source> getSources(Mission mission) {
        return SourceStreamManager.getInstance().getMissionsRepository().getSourcesList(mission);
    }

    public List<Stream> getStreams(Source source) {
        return SourceStreamManager.getInstance().getMissionsRepository().getStreamsList(source);
    }

    public List<Stream> getStreams(Mission mission) {
        return SourceStreamManager.getInstance().getMissionsRepository().getStreamsList(mission);
    }

    public void refreshMissionList() {
        SourceStreamManager.getInstance().getMissionsRepository().refreshMissionList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(missions -> {
                    // Code 0 marks success and -1 marks failure. The value is cleared right after
                    // so a later observer does not replay an old result.
                    mLastRefreshMissionResult.setValue(
                            new GetMissionsResult(
                                    0
                            )
                    );
                    clearLastRefreshMissionResult();
                }, throwable -> {
                    mLastRefreshMissionResult.setValue(
                            new GetMissionsResult(
                                    -1
                            )
                    );
                    clearLastRefreshMissionResult();
                });
    }

    public boolean hasMission(String missionName) {
        // This is a linear scan using exact, case-sensitive name equality. It reads the list last
        // set by getMissions or the version listener.
        for (Mission mission : mMissionList.getValue()) {
            if (mission.missionName.equals(missionName)) {
                return true;
            }
        }

        return false;
    }

    public void createMission(String missionName) {
        // The repository call gets null as its second argument. On failure the repository maps the
        // throwable to a CreateMissionResult that carries the mission name.
        SourceStreamManager.getInstance().getMissionsRepository().createMission(missionName, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mission -> {
                    mLastCreateMissionResult.setValue(
                            new CreateMissionResult(
                                    missionName,
                                    0
                            )
                    );
                    clearLastCreatedMissionResult();
                }, throwable -> {
                    mLastCreateMissionResult.setValue(
                            MissionsRepository.getCreateMissionErrorResult(missionName, throwable)
                    );
                    clearLastCreatedMissionResult();
                });
    }

    public LiveData<GetMissionsResult> getLastRefreshMissionResult() {
        return mLastRefreshMissionResult;
    }

    public LiveData<CreateMissionResult> getLastCreateMissionResult() {
        return mLastCreateMissionResult;
    }

    public void clearLastCreatedMissionResult() {
        mLastCreateMissionResult.setValue(null);
    }

    public void clearLastRefreshMissionResult() {
        mLastRefreshMissionResult.setValue(null);
    }
}
