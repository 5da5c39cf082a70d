/*
 * Publishes the phone's location from the application's LocationProvider as LiveData. The first
 * getLastLocation call creates the LiveData, registers the callback and seeds it with the
 * provider's current location. Later location callbacks post each new value. onCleared removes the
 * callback from the application-wide provider.
 */
package com.zaldania.aeryonconnect.viewmodels;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.CommandApplication;
import com.zaldania.aeryonconnect.datasources.LocationProvider;

public class PhoneLocationViewModel extends ViewModel {

    //region MEMBER VARIABLES
    private MutableLiveData<Location> lastLocation;
    //endregion

    //region CALLBACKS
    private LocationProvider.LocationListener locationCallback = new LocationProvider.LocationListener() {
        @Override
        public void onLocation(Location aLocation) {
            // postValue lets the provider deliver locations from any thread.
            lastLocation.postValue(aLocation);
        }
    };
    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void onCleared() {
        CommandApplication.getPhoneLocationProvider().removeLocationListener(locationCallback);
    }
    //endregion

    //region PUBLIC METHODS
    public LiveData<Location> getLastLocation() {

        if(lastLocation == null) {
            lastLocation = new MutableLiveData<>();
            LocationProvider provider = CommandApplication.getPhoneLocationProvider();
            provider.addLocationListener(locationCallback);
            // setValue is synchronous and requires the first getLastLocation call to be made on
            // the main thread.
            lastLocation.setValue(provider.getLocation());
        }

        return lastLocation;
    }
    //endregion
}
