/*
 * Tracks the seen flags through the image screen, with one EO and one IR image. Leaving the EO tab
 * flags only the EO image, and closing the screen flags the IR image too. The badge stays selected
 * until both images are seen, and afterwards keeps its count of 2 and stays visible. The seen
 * names are listed newest first, which is why the IR image leads the final string.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldania.aeryonconnect.views.FlyerImagesActivity;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AircraftServer;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: mark images seen. The thumbnails a tab showed are flagged seen when the user switches tab,
 * the rest when the screen closes; then the badge no longer calls attention (not selected).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSeenTest {

    @Test
    public void shownThumbnailsAreFlaggedSeen() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        try (AircraftServer aircraft = new AircraftServer(LocalDevicesHost.AIRCRAFT_IP);
                BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150001_EO", 202012150001000L);
            aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150002_IR", 202012150002000L);
            base.addAircraft(ImagesHost.SERIAL, "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            MissionsActivity missions = ImagesHost.watchAircraft("Camel");
            TextView badge = missions.findViewById(R.id.imgCountView);
            SignedInHost.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
            // The badge starts selected because neither image has been viewed.
            assertTrue(badge.isSelected());

            ActivityController<FlyerImagesActivity> browser = ImagesHost.browseImages(missions);
            FlyerImagesActivity images = browser.get();
            SignedInHost.waitFor("the EO thumbnail", () -> ImagesHost.shownThumbnails(images).size() == 1);
            // Child 0 of the tab bar is the tab strip, and its child 1 is the IR tab.
            ViewGroup tabStrip = (ViewGroup) ((ViewGroup) images.findViewById(R.id.imagesCameraBar)).getChildAt(0);
            tabStrip.getChildAt(1).performClick();
            // Switching away from EO flags the EO image that tab showed.
            SignedInHost.waitFor("the EO image flagged seen", () -> ImagesHost.seenImages().equals("IMG_202012150001_EO"));
            SignedInHost.waitFor("the IR thumbnail", () -> ImagesHost.shownThumbnails(images).size() == 1);
            // Still selected: the IR image is on screen but not yet flagged.
            assertTrue(badge.isSelected());

            images.onBackPressed();
            // The controller is taken through pause, stop and destroy so the screen's closing
            // steps run.
            browser.pause().stop().destroy();
            SignedInHost.waitFor("the IR image flagged seen", () -> ImagesHost.seenImages().equals("IMG_202012150002_IR,IMG_202012150001_EO"));
            SignedInHost.waitFor("the badge to calm down", () -> !badge.isSelected());
            // Seen images still count; only the selection clears.
            assertEquals("2", badge.getText().toString());
            assertEquals(View.VISIBLE, badge.getVisibility());
        }
    }
}
