/*
 * Robolectric test of choosing a video source on the map. Two aircraft are put on the base station
 * and their states pushed, and the test waits for both markers. Tapping one aircraft's icon must
 * name it in the toolbar. It must also turn its label white while the other label stays black.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: tap a vehicle on the map to watch it. With two local aircraft on the map, tapping one's
 * icon makes it the video source (the toolbar names it) and highlights its marker only.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPickVideoSourceTest {

    @Test
    public void tappingAVehicleMakesItTheVideoSource() throws Exception {
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            BaseStationServer.Aircraft camel = base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            BaseStationServer.Aircraft llama = base.addAircraft("FlyerSerial045", "Llama", LocalDevicesHost.AIRCRAFT_IP, "EO");
            // Opens the local vehicles view, expecting two aircraft.
            MissionsActivity missions = LocalDevicesHost.openLocalVehicles(2);
            MapView mapView = MapHost.mapView(missions);
            base.pushAircraftState(camel, 45.40, -75.70, 100, 0);
            base.pushAircraftState(llama, 45.41, -75.69, 100, 0);
            View camelMarker = MapHost.waitForMarkerAt(mapView, "Camel", 45.40, -75.70);
            View llamaMarker = MapHost.waitForMarkerAt(mapView, "Llama", 45.41, -75.69);

            // Black is the label colour before any choice.
            assertEquals(Color.BLACK, ((TextView) llamaMarker.findViewById(R.id.labelName)).getCurrentTextColor());
            // The icon is tapped, not the label; the label opens the participant settings (see
            // MapHost.setSharing).
            llamaMarker.findViewById(R.id.vehicleInnerImg).performClick();
            TextView sourceName = missions.findViewById(R.id.txtSourceName);
            SignedInHost.waitFor("Llama as the video source", () -> sourceName.getText().toString().equals("Llama"));
            assertEquals(Color.WHITE, ((TextView) llamaMarker.findViewById(R.id.labelName)).getCurrentTextColor());
            // Only the chosen marker is highlighted.
            assertEquals(Color.BLACK, ((TextView) camelMarker.findViewById(R.id.labelName)).getCurrentTextColor());
        }
    }
}
