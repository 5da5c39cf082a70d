/*
 * Exposes the base station's list of aircraft sources as LiveData. The first getLocalFlyerList
 * call subscribes to BaseStationManager.getSources() and seeds the LiveData with its current list.
 * Each later list change is posted through the listener, and onCleared unsubscribes.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.BaseStationManager;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.fc.properties.observable.ValueChangeListener;

import java.util.ArrayList;
import java.util.List;

public class CurrentFlyerListViewModel extends ViewModel  {

    private MutableLiveData<List<AircraftSource>> mLocalFlyerList;

    /**
     * The manager's property carries an ArrayList while the LiveData is typed as List, so each
     * posted list passes straight through.
     */
    private ValueChangeListener<ArrayList<AircraftSource>> mLocalFlyerListListener =
            new ValueChangeListener<ArrayList<AircraftSource>>() {
                @Override
                public void valueChanged() {
                    mLocalFlyerList.postValue(newValue);
                }
            };

    @Override
    protected void onCleared() {
        BaseStationManager.getInstance().getSources().removeValueChangeListener(mLocalFlyerListListener);
    }

    public CurrentFlyerListViewModel() {
    }

    public LiveData<List<AircraftSource>> getLocalFlyerList() {
        if (mLocalFlyerList == null) {
            mLocalFlyerList = new MutableLiveData<>();
            loadLocalFlyerList();
        }
        return mLocalFlyerList;
    }

    private void loadLocalFlyerList() {
        BaseStationManager manager = BaseStationManager.getInstance();
        // Registering first and then reading keeps a change that lands in between from being lost.
        manager.getSources().addValueChangeListener(mLocalFlyerListListener);
        mLocalFlyerList.setValue(manager.getSources().getValue());
    }
}
