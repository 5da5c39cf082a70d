package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the map fits its markers. The first aircraft with a position gets the camera centred on it
 * at zoom 17; the second makes the camera fit both with 250 px padding. A marker that moves later
 * does not move the camera, until a three-finger tap refits all markers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAutoFitTest {

    /**
     * Pixels on each side that a fitted camera leaves free; assertFits and inside both measure
     * against it.
     */
    private static final int PADDING = 250;

    @Test
    public void cameraFitsTheMarkersAndThreeFingersRefit() throws Exception {
        // A phone screen with the density the padding is meant for.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            BaseStationServer.Aircraft camel = base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            BaseStationServer.Aircraft llama = base.addAircraft("FlyerSerial045", "Llama", LocalDevicesHost.AIRCRAFT_IP, "EO");
            MissionsActivity missions = LocalDevicesHost.openLocalVehicles(2);
            MapView mapView = MapHost.mapView(missions);
            MapboxMap map = MapHost.map(mapView);

            base.pushAircraftState(camel, 45.40, -75.70, 100, 0);
            MapHost.waitForMarkerAt(mapView, "Camel", 45.40, -75.70);
            CameraPosition camera = map.getCameraPosition();
            // A 1e-9 tolerance: the camera is expected on the first marker exactly, not nearly.
            assertEquals(45.40, camera.target.getLatitude(), 1e-9);
            assertEquals(-75.70, camera.target.getLongitude(), 1e-9);
            assertEquals(17, camera.zoom, 0);

            base.pushAircraftState(llama, 45.42, -75.66, 100, 0);
            MapHost.waitForMarkerAt(mapView, "Llama", 45.42, -75.66);
            // Zoom below 17 shows the camera zoomed out to take in the second aircraft, 0.02
            // degrees of latitude and 0.04 of longitude away.
            assertTrue(map.getCameraPosition().zoom < 17);
            assertFits(mapView, 45.40, -75.70, 45.42, -75.66);

            CameraPosition fitted = map.getCameraPosition();
            base.pushAircraftState(camel, 45.30, -75.90, 100, 0);
            MapHost.waitForMarkerAt(mapView, "Camel", 45.30, -75.90);
            // equals compares the whole camera position, so any move, zoom or tilt fails here.
            assertEquals(fitted, map.getCameraPosition());
            // The new point lies outside the padded area, so the unchanged camera really no longer
            // frames it.
            assertFalse(inside(mapView, MapHost.point(mapView, 45.30, -75.90)));

            MapHost.threeFingerTap(mapView);
            // After the refit the frame spans Camel's new position and Llama's, 0.12 degrees of
            // latitude by 0.24 of longitude.
            assertFits(mapView, 45.30, -75.90, 45.42, -75.66);
        }
    }

    /** Both points show inside the map less the padding, and one pair of sides touches it. */
    private static void assertFits(MapView mapView, double lat1, double lon1, double lat2, double lon2) {
        PointF a = MapHost.point(mapView, lat1, lon1);
        PointF b = MapHost.point(mapView, lat2, lon2);
        assertTrue(inside(mapView, a) && inside(mapView, b));
        // Only one axis has to fill the padded size within 1 px: the fit is limited by whichever
        // axis the points fill, and the other keeps room to spare.
        float width = Math.abs(a.x - b.x);
        float height = Math.abs(a.y - b.y);
        assertTrue(Math.abs(width - (mapView.getWidth() - 2 * PADDING)) < 1
                || Math.abs(height - (mapView.getHeight() - 2 * PADDING)) < 1);
    }

    private static boolean inside(MapView mapView, PointF p) {
        // Bounds are widened by 1 px on each side for rounding; on a 1080 px wide view a point
        // passes if its x lies between 249 and 831.
        return p.x >= PADDING - 1 && p.x <= mapView.getWidth() - PADDING + 1
                && p.y >= PADDING - 1 && p.y <= mapView.getHeight() - PADDING + 1;
    }
}
