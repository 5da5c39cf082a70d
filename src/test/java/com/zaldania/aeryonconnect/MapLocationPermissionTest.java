/*
 * Robolectric test of the location permission. It goes from a found aircraft to the map pane, then
 * checks three things. The map requests fine and coarse location through Dexter's activity.
 * Nothing listens for locations before the grant. After the grant, exactly one GPS and one network
 * listener are registered.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.karumi.dexter.DexterActivity;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job: location permission. Once the phone is a participant the map asks for the location
 * permissions (Dexter's activity); once the user grants them the location service starts and
 * listens to GPS and network fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class MapLocationPermissionTest {

    @Test
    public void grantingLocationStartsTheLocationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the service binding is set up here, not the permissions, so the request really
        // happens.
        MapHost.bindLocationService();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // try-with-resources stops the base-station server even when an assert fails.
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            MissionsActivity missions = LocalDevicesHost.skipLogin();
            LocalDevicesHost.joinBaseWifi();
            View found = missions.findViewById(R.id.localVehicleFoundBanner);
            SignedInHost.waitFor("the aircraft banner", () -> found.getVisibility() == View.VISIBLE);
            // The banner shows once the base station reports the aircraft; tapping it leads to the
            // mission view with the map.
            found.performClick();
            MapHost.mapView(missions);

            // Dexter's activity is started by the map, so the permission request is seen as the
            // next started activity.
            SignedInHost.waitFor("the permission request", () -> shadowOf(missions).peekNextStartedActivity() != null);
            Activity dexter = LocalDevicesHost.startedActivity(missions, DexterActivity.class);
            ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
            assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));
            // No listeners yet shows that listening waits for the grant.
            assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

            // The grant goes into the shadow application first, so the app's permission checks
            // agree with the result delivered next.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Delivers the result Android would give after the user allowed every requested
            // permission.
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // Moves the clock on by a second so the posted and delayed work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            SignedInHost.waitFor("the location service", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
            // Exactly one each, so a listener registered twice would fail the test.
            assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
            assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        }
    }
}
