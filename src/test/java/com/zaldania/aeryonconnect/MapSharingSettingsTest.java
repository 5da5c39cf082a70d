/*
 * Robolectric test of a local participant's sharing switches. The test adds the phone and an
 * aircraft to a mission and counts the mission's telemetry uploads on ADS. It feeds GPS fixes and
 * aircraft states while switching location sharing off and on through each marker's settings
 * dialog.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mapbox.mapboxsdk.maps.MapView;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * Job: what a local participant shares. Tapping the phone's label on the map opens its settings;
 * turning "share location" off stops the phone's telemetry uploads to the mission, turning it on
 * again resumes them. The aircraft's settings offer location and images; turning its location
 * off stops forwarding its base-station telemetry.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSharingSettingsTest {

    /**
     * Schema name of the phone's telemetry messages on ADS.
     */
    private static final String DEVICE_STATE = "com.zaldania.ads.device_telemetry.mobile_device_state";

    @BeforeClass
    public static void trust() {
        SignedInHost.trustStandIns();
    }

    @Test
    public void shareSwitchesJoinAndLeaveTelemetry() throws Exception {
        MapHost.allowLocation();
        SignedInHost host = SignedInHost.start();
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            host.acceptEula(BroadcastHost.USER);
            UUID rescue = host.ads.addMission("bob", "Rescue");
            BaseStationServer.Aircraft camel = base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            LocalDevicesHost.joinBaseWifi();
            MissionsActivity missions = BroadcastHost.enterMission(host, "Rescue");
            MapView mapView = MapHost.mapView(missions);
            // Both local devices must be participants before their markers and uploads exist.
            MapHost.addAllDevices(missions);

            MapHost.gpsFix(45.38, -75.72);
            SignedInHost.waitFor("the phone's location on ADS", () -> MapHost.uploads(host.ads, rescue, DEVICE_STATE) == 1);
            View phone = MapHost.waitForMarkerAt(mapView, BroadcastHost.USER, 45.38, -75.72);
            // Returns true, so sharing starts out on.
            assertTrue(MapHost.setSharing(missions, phone, R.id.share_location_switch, false));
            MapHost.gpsFix(45.39, -75.71);
            // A real-time wait longer than the one-second fix interval, giving a wrongly sent
            // upload time to arrive before the count is checked.
            Thread.sleep(1500);
            assertEquals(1, MapHost.uploads(host.ads, rescue, DEVICE_STATE));
            // Returns false: the previous step left sharing off.
            assertTrue(!MapHost.setSharing(missions, phone, R.id.share_location_switch, true));
            MapHost.gpsFix(45.40, -75.70);
            // Turning sharing back on lets the next fix upload, so the count goes from 1 to 2.
            SignedInHost.waitFor("the phone's location on ADS again", () -> MapHost.uploads(host.ads, rescue, DEVICE_STATE) == 2);

            base.pushAircraftState(camel, 45.40, -75.70, 100, 0);
            SignedInHost.waitFor("the aircraft's location on ADS", () -> MapHost.uploads(host.ads, rescue, BaseStationServer.AIRCRAFT_STATE) == 1);
            View aircraft = MapHost.marker(mapView, "Camel");
            // The aircraft's location sharing also starts out on.
            assertTrue(MapHost.setSharing(missions, aircraft, R.id.share_location_switch, false));
            base.pushAircraftState(camel, 45.41, -75.70, 100, 0);
            Thread.sleep(1500);
            // Still 1, so the second state was not forwarded.
            assertEquals(1, MapHost.uploads(host.ads, rescue, BaseStationServer.AIRCRAFT_STATE));
        }
    }
}
