/*
 * Runs three phases against one base station. First, an aircraft server stays up long enough to
 * list two EO images and show their thumbnails. Then it is closed, so opening the newer image
 * fails. Last, a fresh server on the same address serves the images again for Retry and for a
 * download that gets canceled. The browser controller outlives the first server and is reused for
 * both image views. The failure must be seen before the second server starts, otherwise the first
 * download could succeed.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaldania.aeryonconnect.missions.MissionScreens;
import com.zaldania.aeryonconnect.views.FlyerImagesActivity;
import com.zaldania.aeryonconnect.views.ImageActivity;
import com.zaldania.aeryonconnect.views.MissionsActivity;
import com.zaldania.stubs.AircraftServer;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Job: the full-size view when the download goes wrong. With the aircraft out of reach the view
 * reports the failure with Retry; back in reach, Retry fetches and keeps the image. Cancel during
 * a download closes the view with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFullViewFailureTest {

    @Test
    public void failedDownloadIsRetriedAndADownloadCanBeCanceled() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        // Declared outside the inner try so the browser stays usable after the first aircraft
        // server closes.
        ActivityController<FlyerImagesActivity> browser;
        try (BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            base.addAircraft(ImagesHost.SERIAL, "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            try (AircraftServer aircraft = new AircraftServer(LocalDevicesHost.AIRCRAFT_IP)) {
                addImages(aircraft);
                MissionsActivity missions = ImagesHost.watchAircraft("Camel");
                SignedInHost.waitFor("the badge", () -> missions.findViewById(R.id.imgCountView).getVisibility() == View.VISIBLE);
                browser = ImagesHost.browseImages(missions);
                SignedInHost.waitFor("the thumbnails", () -> ImagesHost.shownThumbnails(browser.get()).size() == 2);
            }

            // With the aircraft server closed here, the full download of the image at position 0
            // cannot complete.
            ImageActivity failed = ImagesHost.viewImage(browser, 0).get();
            String failure = failed.getString(R.string.download_full_image_failed);
            SignedInHost.waitFor("the failure", () -> MissionScreens.findText(failed.getWindow().getDecorView(), failure) != null);
            try (AircraftServer aircraft = new AircraftServer(LocalDevicesHost.AIRCRAFT_IP)) {
                // The new server starts empty, so the images are registered again; the returned
                // newer path names the file the retry should keep.
                File full = ImagesHost.localCopy(addImages(aircraft));
                MissionScreens.findText(failed.getWindow().getDecorView(), failed.getString(R.string.snackbar_action_retry)).performClick();
                // Retry, clicked just before, fetches from the new server, and a non-empty local
                // file shows the image was kept.
                SignedInHost.waitFor("the full image kept", () -> full.length() > 0);

                // Throttles file transfers so the second download is still under way when Cancel
                // is checked and clicked.
                aircraft.setFileRate(2000);
                // Resuming brings the browser back to the foreground before it opens the second
                // image view.
                browser.resume();
                ImageActivity canceled = ImagesHost.viewImage(browser, 1).get();
                View cancel = canceled.findViewById(R.id.txtBtnCancel);
                assertTrue(cancel.isShown());
                cancel.performClick();
                // The toast and the finishing state are checked at once, with no wait.
                assertEquals(canceled.getString(R.string.toast_canceled), ShadowToast.getTextOfLatestToast());
                assertTrue(canceled.isFinishing());
            }
        }
    }

    /** Two EO images; returns the path of the newer one. */
    private static String addImages(AircraftServer aircraft) throws Exception {
        // The order of addition and the timestamps make the second image the newer one, which the
        // browser shows at position 0.
        aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150001_EO", 202012150001000L);
        return aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150002_EO", 202012150002000L);
    }
}
