/*
 * Keeps a LiveData list of the other device sources held by OtherDevicesManager and forwards add
 * and forget requests to that manager. The list is created on the first getOtherDevicesList call.
 * That call registers a listener on the manager's knownDevices property and seeds the list with
 * the current sources. Each later change reposts the full list from getOtherDeviceSources.
 * onCleared removes the listener so the singleton manager no longer refers to this view model.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.OtherDevicesManager;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.fc.properties.observable.ValueChangeListener;

import java.util.ArrayList;
import java.util.List;

public class OtherSourceListViewModel extends ViewModel {

    //region MEMBER VARIABLES
    private MutableLiveData<List<AircraftSource>> mOtherDevicesList;
    //endregion

    //region VALUE CHANGE LISTENERS
    private ValueChangeListener<ArrayList<OtherDevicesManager.OtherDevice>> mOtherDeviceListener = new ValueChangeListener<ArrayList<OtherDevicesManager.OtherDevice>>() {
        @Override
        public void valueChanged() {
            // The whole source list is read again from the manager instead of using the changed
            // value. postValue lets the manager fire this from any thread. It can only run after
            // getLocalFlyerLocations has registered it, and by then mOtherDevicesList exists.
            mOtherDevicesList.postValue(OtherDevicesManager.getInstance().getOtherDeviceSources());
        }
    };
    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void onCleared() {
        // This mirrors the registration in getLocalFlyerLocations.
        OtherDevicesManager.getInstance().knownDevices.removeValueChangeListener(mOtherDeviceListener);
    }
    //endregion

    //region PUBLIC METHODS
    public LiveData<List<AircraftSource>> getOtherDevicesList() {
        // The null check makes the listener register only once per view model, however many times
        // observers ask for the list.
        if(mOtherDevicesList == null) {
            mOtherDevicesList = new MutableLiveData<>();
            getLocalFlyerLocations();
        }
        return mOtherDevicesList;
    }

    public AircraftSource getOtherDeviceSourceWithName(String aSourceName) {
        return OtherDevicesManager.getInstance().getSourceForDevice(aSourceName);
    }
    //endregion

    //region PRIVATE METHODS
    private void getLocalFlyerLocations() {
        // The listener is registered first and the current value is seeded second. setValue needs
        // the caller to be on the main thread, so the first getOtherDevicesList call must come
        // from it.
        OtherDevicesManager.getInstance().knownDevices.addValueChangeListener(mOtherDeviceListener);
        mOtherDevicesList.setValue(OtherDevicesManager.getInstance().getOtherDeviceSources());
    }
    //endregion

    //region PUBLIC METHODS
    public void addOtherDevice(String aName, String aURL) {
        OtherDevicesManager.getInstance().updateDevice(aName, aURL);
    }

    public void forgetOtherDevice(String aName) {
        OtherDevicesManager.getInstance().removeDevice(aName);
    }
    //endregion
}
