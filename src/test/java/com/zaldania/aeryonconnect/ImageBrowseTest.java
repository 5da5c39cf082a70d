/*
 * Walks from the missions screen into the flyer image screen for an aircraft with two EO images
 * and one IR image. It checks the camera tabs, the first grid header, the date and the download
 * mark, then switches tabs. The badge must be visible before browsing, because the images are only
 * counted and listed by then.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldania.aeryonconnect.views.FlyerImagesActivity;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.aeryonconnect.views.imagescameratabbar.ImagesCameraTabBar;
import com.zaldania.stubs.AircraftServer;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: browse a flyer's images. The badge opens the image screen of the video source: one tab
 * per camera, each showing that camera's thumbnails under a header of their mission (none here)
 * and the date the aircraft wrote, with the download mark while the full image is not on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseTest {

    @Test
    public void badgeOpensTheAircraftsThumbnailsByCamera() throws Exception {
        // Set before any server or activity starts, so every screen inflates its landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        try (AircraftServer aircraft = new AircraftServer(LocalDevicesHost.AIRCRAFT_IP);
                BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150001_EO", 202012150001000L);
            aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150002_EO", 202012150002000L);
            aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150003_IR", 202012150003000L);
            base.addAircraft(ImagesHost.SERIAL, "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            MissionsActivity missions = ImagesHost.watchAircraft("Camel");
            SignedInHost.waitFor("the badge", () -> missions.findViewById(R.id.imgCountView).getVisibility() == View.VISIBLE);

            FlyerImagesActivity images = ImagesHost.browseImages(missions).get();
            ImagesCameraTabBar tabs = images.findViewById(R.id.imagesCameraBar);
            // There is one tab per camera passed to addAircraft, in that order.
            assertEquals(2, tabs.getTabCount());
            assertEquals("EO", tabs.getTabAt(0).getText());
            assertEquals("IR", tabs.getTabAt(1).getText());
            // The first tab is EO, so its two images show; the IR image waits for the tab switch.
            SignedInHost.waitFor("the EO thumbnails", () -> ImagesHost.shownThumbnails(images).size() == 2);
            ViewGroup grid = images.findViewById(R.id.recyclerViewFlyerImages);
            // Child 0 of the grid is read as the header row that holds the mission label and the
            // date.
            TextView header = grid.getChildAt(0).findViewById(R.id.txtImagesLeft);
            assertEquals(images.getString(R.string.no_mission), header.getText().toString());
            TextView date = grid.getChildAt(0).findViewById(R.id.txtImagesRight);
            assertEquals("Dec 15, 2020", date.getText().toString());
            // The mark sits in the thumbnail's parent view and stays visible because no full image
            // has been downloaded.
            assertEquals(View.VISIBLE, ((View) ImagesHost.shownThumbnails(images).get(0).getParent()).findViewById(R.id.imgThumbBtn).getVisibility());

            ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
            // Clicking the strip's second child, the IR tab, just before this leaves a single
            // thumbnail.
            SignedInHost.waitFor("the IR thumbnail", () -> ImagesHost.shownThumbnails(images).size() == 1);
        }
    }
}
