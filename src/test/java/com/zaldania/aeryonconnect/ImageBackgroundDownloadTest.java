/*
 * Checks that joining the base station's Wi-Fi, with login skipped and no mission, is enough for
 * the app to list an aircraft's two images, write their thumbnails and store their camera names.
 * The aircraft server holds the images before the base station reports the aircraft. The test then
 * polls local files and database rows, not screens.
 */
package com.zaldania.aeryonconnect;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.stubs.AircraftServer;
import com.zaldania.stubs.BaseStationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: background download. Once the base station reports the aircraft, the app lists the
 * aircraft's images into its database and fetches each thumbnail into its images folder; the
 * camera name taken from the file name is stored. (Full images follow in the background only for
 * images that go to a mission: ImageUploadTest; otherwise when viewed: ImageFullViewTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ImageBackgroundDownloadTest {

    @Test
    public void aircraftThumbnailsAreFetchedIntoTheImagesFolder() throws Exception {
        try (AircraftServer aircraft = new AircraftServer(LocalDevicesHost.AIRCRAFT_IP);
                BaseStationServer base = LocalDevicesHost.startBaseStation()) {
            // The timestamps follow the digits in the file names, which makes the IR image the
            // newer one.
            String eo = aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150001_EO", 202012150001000L);
            String ir = aircraft.addImage(ImagesHost.FLIGHT_DIR, "IMG_202012150002_IR", 202012150002000L);
            base.addAircraft(ImagesHost.SERIAL, "Camel", LocalDevicesHost.AIRCRAFT_IP, "EO", "IR");
            LocalDevicesHost.skipLogin();
            LocalDevicesHost.joinBaseWifi();

            File eoThumb = ImagesHost.localCopy(ImagesHost.thumbnailPath(eo));
            File irThumb = ImagesHost.localCopy(ImagesHost.thumbnailPath(ir));
            // A length above zero means each thumbnail file exists and has content, since a
            // missing file reports zero.
            SignedInHost.waitFor("both thumbnails", () -> eoThumb.length() > 0 && irThumb.length() > 0);
            // IR comes first because the stored list is newest first and the IR image has the
            // later timestamp.
            SignedInHost.waitFor("the camera names", () -> cameraNames().equals("IR,EO"));
        }
    }

    /** The stored camera names, newest image first. */
    private static String cameraNames() {
        // Yields an empty string while nothing is stored, so the wait keeps polling.
        List<String> names = new ArrayList<>();
        for (Image image : ImagesHost.storedImages()) {
            names.add(image.getCameraName());
        }
        return String.join(",", names);
    }
}
