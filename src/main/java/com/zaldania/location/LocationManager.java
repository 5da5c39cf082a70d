/*
 * Keeps the location service bound only while at least one observer is registered and both
 * location permissions are granted. Adding or removing an observer, or a permission event from the
 * private bus, rechecks that rule. Once bound, this singleton becomes the service's listener,
 * which starts updates, then caches each location the service accepts and forwards it to all
 * observers. When the rule fails it detaches from the service, unbinds and clears the cached
 * location. init must run first, because the context and service intent are only set there.
 */
package com.zaldania.location;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationManager implements LocationService.LocationChangeListener {

    private static final String LOG_TAG = "SqVw-LocationManager";


    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static LocationManager locationManager = new LocationManager();

    public static LocationManager getInstance() {
        return locationManager;
    }

    private LocationService locationService;
    private Location lastLocation;
    private Context mContext;
    private Intent mLocationServiceIntent;
    private boolean mServiceBound;

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    /**
     * A copy-on-write list lets locationChanged iterate while observers are added or removed,
     * without a ConcurrentModificationException.
     */
    private List<LocationCallback> mLocationObservers = new CopyOnWriteArrayList<>();


    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast holds because LocationService.onBind always returns its
            // LocationServiceBinder.
            LocationService.LocationServiceBinder b = (LocationService.LocationServiceBinder) binder;
            locationService = b.getService();

            // Setting the listener makes the service start its location updates.
            locationService.setLocationListener(LocationManager.this);

            // Forwards the service's current best fix at once, so observers need not wait for the
            // next update.
            Location newLastLocation = locationService.getLastBestLocation();
            if (newLastLocation != null) {
                locationChanged(newLastLocation);
            }

            Log.i(LOG_TAG, "Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; the bound flag and service reference are left as they are.
            Log.i(LOG_TAG, "Service Disconnected");
        }
    };

    private LocationManager() {
    }

    /**
     * Stores the context used for binding, unbinding and permission checks, and subscribes this
     * object to LocationPermissionEvent.
     */
    public void init(Context context) {
        mContext = context;
        mLocationServiceIntent = new Intent(mContext, LocationService.class);
        LocationManagerEventBus.getInstance().register(this);
    }

    public void checkLocationService() {
        // Posting rather than calling directly makes the recheck run on the main thread, per the
        // subscriber's thread mode.
        LocationManagerEventBus.getInstance().post(new LocationPermissionEvent());
    }

    /**
     * Example: the first observer added with both permissions binds the service, and removing the
     * last observer unbinds it. The bound flag takes bindService's result, so a failed bind is
     * tried again on the next check.
     */
    private synchronized void checkLocationServiceImpl() {
        boolean needsLocationService = !mLocationObservers.isEmpty() && hasLocationPermission();
        if (needsLocationService) {
            if (!mServiceBound) {
                mServiceBound = mContext.bindService(
                        mLocationServiceIntent,
                        mConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            if (locationService != null) {
                locationService.setLocationListener(null);
                locationService = null;
            }
            // Unbinding only when the bind succeeded avoids unbindService throwing for a
            // connection that was never registered.
            if (mServiceBound) {
                mServiceBound = false;
                mContext.unbindService(mConnection);
            }
            lastLocation = null;
        }
    }

    private boolean hasLocationPermission() {
        // Fine and coarse location must both be granted.
        return ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    public synchronized Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void locationChanged(Location location) {
        // Cached before observers are called, so an observer calling getLastLocation sees the new
        // fix.
        lastLocation = location;
        for (LocationCallback cb : mLocationObservers) {
            cb.onLocationChanged(location);
        }
    }

    public void observeLocation(LocationCallback cb) {
        if (cb == null) throw new IllegalArgumentException("observeLocation with null cb");

        // The same callback is never added twice.
        if (!mLocationObservers.contains(cb)) {
            mLocationObservers.add(cb);
        }
        // Rechecks even when the callback was already present.
        checkLocationServiceImpl();
    }

    public void removeObserveLocation(LocationCallback cb) {
        if (cb == null) throw new IllegalArgumentException("removeObserveLocation with null cb");

        // Removing a callback that is not registered changes nothing but still triggers a recheck.
        mLocationObservers.remove(cb);
        checkLocationServiceImpl();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationPermissionEvent(LocationPermissionEvent event) {
        checkLocationServiceImpl();
    }
}
