/*
 * Follows one EO image from the grid into the full-size view and back. The first view downloads
 * the image with a visible progress bar and Cancel, the grid then drops its download mark, and a
 * second view shows the kept file. The throttled file rate is set before the first view so the
 * progress can be caught between 0 and 100. The final count of aircraft requests for the image's
 * path shows that the second view did not download again.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;

import com.github.piasy.biv.view.BigImageView;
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

import java.io.File;

/**
 * Job: view an image full size. Tapping a thumbnail opens the full-size view, which downloads
 * the full image from the aircraft under a progress bar and keeps it; the grid's download mark
 * goes. Opened again, the view shows the kept file at once, without asking the aircraft.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFullViewTest {

    @Test
    public void fullImageIsDownloadedWithProgressAndKept() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        try (AircraftServer aircraft = new AircraftServer(LocalDevicesHost.AIRCRAFT_IP);
                BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            String eo = aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150001_EO", 202012150001000L);
            base.addAircraft(ImagesHost.SERIAL, "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            MissionsActivity missions = ImagesHost.watchAircraft("Camel");
            SignedInHost.waitFor("the badge", () -> missions.findViewById(R.id.imgCountView).getVisibility() == View.VISIBLE);
            ActivityController<FlyerImagesActivity> browser = ImagesHost.browseImages(missions);
            SignedInHost.waitFor("the thumbnail", () -> ImagesHost.shownThumbnails(browser.get()).size() == 1);
            // Held so that the same view can be checked again after the viewer closes.
            View downloadMark = ((View) ImagesHost.shownThumbnails(browser.get()).get(0).getParent()).findViewById(R.id.imgThumbBtn);
            assertEquals(View.VISIBLE, downloadMark.getVisibility());

            aircraft.setFileRate(2000);
            ActivityController<ImageActivity> viewer = ImagesHost.viewImage(browser, 0);
            ProgressBar progress = viewer.get().findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, viewer.get().findViewById(R.id.txtBtnCancel).getVisibility());
            // Progress strictly between 0 and 100 means the transfer is partway through, which the
            // throttled rate makes observable.
            SignedInHost.waitFor("the download under way", () -> progress.getProgress() > 0 && progress.getProgress() < 100);
            File full = ImagesHost.localCopy(eo);
            SignedInHost.waitFor("the full image kept", () -> full.length() > 0 && progress.getProgress() == 100);
            // The viewer is taken through its full lifecycle and the browser resumed, so the grid
            // can refresh its marks.
            viewer.pause().stop().destroy();
            browser.resume();
            SignedInHost.waitFor("the download mark to go", () -> downloadMark.getVisibility() == View.GONE);

            ActivityController<ImageActivity> again = ImagesHost.viewImage(browser, 0);
            // With the file already kept, the new viewer starts at 100 without waiting.
            assertEquals(100, again.get().<ProgressBar>findViewById(R.id.progressBar).getProgress());
            BigImageView shown = again.get().findViewById(R.id.imgView);
            SignedInHost.waitFor("the kept image shown", () -> shown.getCurrentImageFile() != null);
            // Across both views, the aircraft saw exactly one request for the full image's path.
            assertEquals(1, aircraft.requests().stream().filter(request -> request.getPath().equals(eo)).count());
        }
    }
}
