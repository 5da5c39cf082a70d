/*
 * Bound service that listens to both GPS and network providers and forwards only fixes that pass a
 * recency and accuracy filter to one listener. Setting a listener starts updates and clearing it
 * stops them, as does destroying the service. On start, the last known GPS fix, or else the
 * network fix, is fed through the same filter. The inner binder lets in-process clients get the
 * service instance.
 */
package com.zaldania.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class LocationService extends Service {

    /**
     * Minimum time in milliseconds between location updates.
     */
    private final static int LOCATION_UPDATES_MIN_TIME_MS = 1000;

    /**
     * Minimum distance in meters between location updates.
     */
    private final static int LOCATION_UPDATES_MIN_DISTANCE_M = 0;

    /**
     * Time difference beyond which a location is considered significantly
     * newer or older than the current best one.
     */
    private final static int LOCATION_TIME_DELTA_MS = 1000 * 120;

    /**
     * Accuracy difference in meters beyond which a location is considered
     * significantly less accurate.
     */
    private final static int LOCATION_ACCURACY_DELTA_M = 200;


    private static final String LOG_TAG = "SqVw-LocationService";

    public interface LocationChangeListener {
        void locationChanged(Location newLocation);
    }

    /**
     * The same binder is returned for every bind.
     */
    private final IBinder mBinder = new LocationServiceBinder();
    private android.location.LocationManager mLocationManager;
    private LocationChangeListener locationChangeListener;

    private Location mLastBestLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocationServiceBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, which Android runs before onBind, so it is ready by the time a client
        // can set a listener.
        mLocationManager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
    }

    /**
     * Both provider listeners feed the same filter in locationChanged.
     */
    private LocationListener mGpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationChanged(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(LOG_TAG, "GPS onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(LOG_TAG, "GPS onProviderDisabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private LocationListener mNetworkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationChanged(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(LOG_TAG, "Network onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(LOG_TAG, "Network onProviderDisabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private void startLocationUpdates() {
        Log.i(LOG_TAG, "Starting location updates");

        try {
            // Both last-known fixes are read before updates are requested and are used only after
            // both requests.
            Location gpsLastKnown = mLocationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            Location networkLastKnown = mLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);

            // Asks for a fix at most every second, with no minimum movement.
            mLocationManager.requestLocationUpdates(
                    android.location.LocationManager.GPS_PROVIDER,
                    LOCATION_UPDATES_MIN_TIME_MS,
                    LOCATION_UPDATES_MIN_DISTANCE_M,
                    mGpsLocationListener);

            // Updates stay requested even when the provider is off; only a warning is logged.
            if (!mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                Log.w(LOG_TAG, "GPS_PROVIDER is not enabled");
            }

            mLocationManager.requestLocationUpdates(
                    android.location.LocationManager.NETWORK_PROVIDER,
                    LOCATION_UPDATES_MIN_TIME_MS,
                    LOCATION_UPDATES_MIN_DISTANCE_M,
                    mNetworkLocationListener);

            if (!mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                Log.w(LOG_TAG, "NETWORK_PROVIDER is not enabled");
            }

            // The GPS fix is preferred whenever it exists, even if the network fix is newer; the
            // filter still decides whether it is kept.
            Location newLastLocation = (gpsLastKnown != null) ? gpsLastKnown : networkLastKnown;
            if (newLastLocation != null) {
                locationChanged(newLastLocation);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void stopLocationUpdates() {
        Log.i(LOG_TAG, "Stopping location updates");

        mLocationManager.removeUpdates(mGpsLocationListener);
        mLocationManager.removeUpdates(mNetworkLocationListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both providers' updates, for example once the last client unbinds.
        stopLocationUpdates();
    }


    /**
     * Example with the 120000 ms window: a fix 150 s newer is always taken and one 130 s older
     * never is. Inside the window, a smaller accuracy radius wins even if the fix is older, such
     * as 10 m against 50 m. A newer fix of equal or better accuracy is taken. A newer but less
     * accurate fix is taken only from the same provider and only if it is at most 200 m worse.
     */
    protected boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location.
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > LOCATION_TIME_DELTA_MS;
        boolean isSignificantlyOlder = timeDelta < -LOCATION_TIME_DELTA_MS;
        boolean isNewer = timeDelta > 0;

        // Always use a significantly more recent location.
        if (isSignificantlyNewer) {
            return true;
            // Never use a significantly older location.
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > LOCATION_ACCURACY_DELTA_M;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(
                newLocation.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        }
        // Example: 60 m against 50 m gives a delta of 10, so a newer fix from the same provider is
        // taken; 300 m against 50 m gives 250, above 200, so it is rejected.
        return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Checks whether two providers are the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; a null never matches a non-null one.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private void locationChanged(Location newLocation) {
        boolean shouldFireLocationChanged = mLastBestLocation == null ||
                isBetterLocation(newLocation, mLastBestLocation);
        if (shouldFireLocationChanged) {
            // Rejected fixes are dropped without any notice to the listener.
            mLastBestLocation = newLocation;

            if (locationChangeListener != null) {
                locationChangeListener.locationChanged(mLastBestLocation);
            }
        }
    }

    /**
     * Null until a fix has been accepted.
     */
    public Location getLastBestLocation() {
        return mLastBestLocation;
    }

    /**
     * Only one listener is kept; setting another replaces the previous one.
     */
    public void setLocationListener(LocationChangeListener listener) {
        locationChangeListener = listener;
        if (listener != null) {
            // Starting also replays a last-known fix through the filter, so the new listener can
            // be called before this method returns.
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
    }
}
