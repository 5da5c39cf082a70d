/*
 * Mirrors the aircraft source list held by SourceStreamManager's source provider as LiveData. The
 * LiveData is created on the first getLocalFlyerList call, which registers a change listener and
 * seeds the current value. onCleared removes that listener.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.fc.properties.observable.ValueChangeListener;

import java.util.ArrayList;
import java.util.List;

public class FlyerSourceListViewModel extends ViewModel
{
    private MutableLiveData<List<AircraftSource>> mFlyerSourceList;

    /**
     * postValue lets list changes arrive on any thread. mFlyerSourceList already exists whenever
     * this runs, because the listener is registered only after that field is assigned.
     */
    private ValueChangeListener<ArrayList<AircraftSource>> mFlyerSourceListListener = new ValueChangeListener<ArrayList<AircraftSource>>()
    {
        @Override
        public void valueChanged()
        {
            mFlyerSourceList.postValue(newValue);
        }
    };

    @Override
    protected void onCleared()
    {
        SourceStreamManager sourceStreamManager = SourceStreamManager.getInstance();
        sourceStreamManager.getAircraftSourceProvider().getSources().removeValueChangeListener(mFlyerSourceListListener);
    }

    public LiveData<List<AircraftSource>> getLocalFlyerList()
    {
        // Later calls return the same LiveData without registering the listener a second time.
        if (mFlyerSourceList == null)
        {
            mFlyerSourceList = new MutableLiveData<>();
            getLocalFlyerLocations();
        }
        return mFlyerSourceList;
    }

    private void getLocalFlyerLocations()
    {
        SourceStreamManager sourceStreamManager = SourceStreamManager.getInstance();
        // The listener is added before the current value is read, so a change between the two
        // steps is still delivered.
        sourceStreamManager.getAircraftSourceProvider().getSources().addValueChangeListener(mFlyerSourceListListener);
        mFlyerSourceList.setValue(sourceStreamManager.getAircraftSourceProvider().getSources().getValue());
    }

}
