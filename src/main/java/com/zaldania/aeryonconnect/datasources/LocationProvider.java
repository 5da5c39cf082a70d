/*
 * Supplies the device location, both on demand through getLocation and pushed to registered
 * listeners.
 */
package com.zaldania.aeryonconnect.datasources;

import android.location.Location;

public interface LocationProvider {
    interface LocationListener {
        void onLocation(Location location);
    }

    void checkLocationService();
    void addLocationListener(LocationListener listener);
    void removeLocationListener(LocationListener listener);
    Location getLocation();
}
