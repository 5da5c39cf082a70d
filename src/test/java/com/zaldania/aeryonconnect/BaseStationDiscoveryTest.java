package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job: find the base station on the Wi-Fi and list its aircraft on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseStationDiscoveryTest {

    @Test
    public void skippingLoginShowsTheBaseStationsAircraft() throws Exception {
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO");
            base.addAircraft("FlyerSerial045", "Llama", LocalDevicesHost.AIRCRAFT_IP, "EO");

            MissionsActivity missions = LocalDevicesHost.skipLogin();
            View found = missions.findViewById(R.id.localVehicleFoundBanner);
            View missing = missions.findViewById(R.id.localVehicleMissingBanner);
            // Before the Wi-Fi join the base is not reachable, so only the missing banner shows.
            assertEquals(View.VISIBLE, missing.getVisibility());

            LocalDevicesHost.joinBaseWifi();
            SignedInHost.waitFor("the aircraft banner", () -> found.getVisibility() == View.VISIBLE);

            assertEquals(View.GONE, missing.getVisibility());
            // The chip counts aircraft: two were added, so it reads 2.
            assertEquals("2", ((TextView) found.findViewById(R.id.chipText)).getText().toString());
            SignedInHost.waitFor("the base told where to stream", () -> base.requests().stream()
                    .anyMatch(r -> r.getPath().equals("/ads-proxy/startTelemetryStreaming")));
            RecordedRequest start = base.requests().stream()
                    .filter(r -> r.getPath().equals("/ads-proxy/startTelemetryStreaming")).findFirst().get();
            assertTrue(start.getBody().readUtf8().contains("\"ip\":\"127.0.0.1\""));
        }
    }
}
