package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: watch a local aircraft's camera. In landscape the video view offers the participants to
 * switch to; the aircraft's first camera plays (the player opens its RTSP link), the spinner gives
 * way, and a camera segment switches to another camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAircraftVideoTest {

    @Test
    public void choosingTheLocalAircraftPlaysItsCameras() throws Exception {
        // Landscape is set before any activity is built, since the participants control that watch
        // taps is shown only in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            BaseStationServer.Aircraft camel = base.addAircraft("FlyerSerial044", "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            MissionsActivity missions = LocalDevicesHost.skipLogin();
            LocalDevicesHost.joinBaseWifi();
            View found = missions.findViewById(R.id.localVehicleFoundBanner);
            SignedInHost.waitFor("the aircraft banner", () -> found.getVisibility() == View.VISIBLE);

            found.performClick();
            SignedInHost.waitFor("the video view", () -> missions.findViewById(R.id.surfaceViewRenderer) != null);
            // Robolectric has no window system, so the surface is created by hand.
            LocalDevicesHost.createSurface(missions.findViewById(R.id.surfaceViewRenderer));
            LocalDevicesHost.watch(missions, "Camel");

            View spinner = missions.findViewById(R.id.surfaceViewProgressIndicator);
            ViewGroup segments = missions.findViewById(R.id.cameraStreamsControl);
            // Two segments, one for each camera the aircraft was given.
            SignedInHost.waitFor("the EO camera playing", () -> base.rtsp().described().contains(base.cameraUrl(camel, "EO"))
                    && spinner.getVisibility() == View.GONE && segments.getChildCount() == 2);
            assertEquals(View.VISIBLE, segments.getVisibility());
            // The first segment is EO, the first camera the aircraft was added with.
            assertTrue(((RadioButton) segments.getChildAt(0)).isChecked());

            segments.getChildAt(1).performClick();
            // contains, not equals, so URLs described earlier do not matter; the checked second
            // segment ties the wait to the switch.
            SignedInHost.waitFor("the IR camera playing", () -> base.rtsp().described().contains(base.cameraUrl(camel, "IR"))
                    && spinner.getVisibility() == View.GONE && ((RadioButton) segments.getChildAt(1)).isChecked());
        }
    }
}
