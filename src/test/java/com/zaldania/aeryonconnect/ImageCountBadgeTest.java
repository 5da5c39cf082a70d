/*
 * Checks the toolbar badge: it is hidden while the aircraft lists no images, then visible and
 * selected with a count once two images appear. The first wait makes sure the app has already
 * queried the aircraft, so the INVISIBLE check reflects an empty listing rather than a screen that
 * has not polled yet.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AircraftServer;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the image-count badge. On the mission toolbar, the badge counts the video source's images:
 * hidden while the aircraft has none, then showing the count, selected while unseen ones exist.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCountBadgeTest {

    @Test
    public void badgeCountsTheVideoSourcesImages() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        try (AircraftServer aircraft = new AircraftServer(LocalDevicesHost.AIRCRAFT_IP);
                BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            base.addAircraft(ImagesHost.SERIAL, "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            MissionsActivity missions = ImagesHost.watchAircraft("Camel");
            TextView badge = missions.findViewById(R.id.imgCountView);
            SignedInHost.waitFor("the aircraft's first listing", () -> aircraft.requests().size() > 0);
            assertEquals(View.INVISIBLE, badge.getVisibility());

            // The images are added only after the empty listing, so the app must query again to
            // see them.
            aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150001_EO", 202012150001000L);
            aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150002_IR", 202012150002000L);
            SignedInHost.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
            // One EO and one IR image give "2": the badge counts across cameras.
            assertEquals("2", badge.getText().toString());
            // The badge is selected because neither image has been viewed yet.
            assertTrue(badge.isSelected());
        }
    }
}
