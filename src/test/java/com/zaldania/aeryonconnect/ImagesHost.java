/*
 * Static helpers for the image tests: they drive the app from its local-devices video view to the
 * image grid and on to one full-size image, and they read back what the app stored of the
 * aircraft's images. The navigation helpers chain, each taking the activity or controller the
 * previous one returned: watchAircraft, then browseImages, then viewImage. The file helpers map
 * aircraft paths to app-side paths. The database helpers query the rows stored for SERIAL, running
 * the query on a worker thread and blocking until it returns.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldania.aeryonconnect.datamodel.database.AppDatabase;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.views.FlyerImagesActivity;
import com.zaldania.aeryonconnect.views.ImageActivity;
import com.zaldania.aeryonconnect.views.MissionsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The image tests' side: the aircraft's images as stored by the app (files in its images folder,
 * rows in its database).
 */
final class ImagesHost {

    /**
     * The serial whose rows storedImages reads; a test must register its aircraft under this same
     * serial for the query to find anything.
     */
    static final String SERIAL = "FlyerSerial044";
    static final String FLIGHT_DIR = "100ALPHA";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private ImagesHost() {
    }

    /**
     * From the launcher to the local-devices view (Skip, the base's Wi-Fi, the aircraft banner),
     * with the aircraft chosen as video source in the switch dialog. Call in landscape.
     */
    static MissionsActivity watchAircraft(String aircraftName) throws Exception {
        MissionsActivity missions = LocalDevicesHost.skipLogin();
        LocalDevicesHost.joinBaseWifi();
        View found = missions.findViewById(R.id.localVehicleFoundBanner);
        // The click waits for the banner to be visible, since it appears asynchronously after the
        // phone joins the base's Wi-Fi.
        SignedInHost.waitFor("the aircraft banner", () -> found.getVisibility() == View.VISIBLE);
        found.performClick();
        // The participants control exists only once the video view is up; the switch dialog below
        // is opened from it.
        SignedInHost.waitFor("the video view", () -> missions.findViewById(R.id.participantsControl) != null);
        // The entry is matched by the app's own formatted label for a local participant, so the
        // label follows the string resource.
        BroadcastHost.switchVideoSource(missions, missions.getString(R.string.param_local, aircraftName));
        return missions;
    }

    /** Taps the toolbar's image badge; returns the image screen it opens, created and resumed. */
    static ActivityController<FlyerImagesActivity> browseImages(MissionsActivity missions) {
        missions.findViewById(R.id.imgCountView).performClick();
        // Robolectric records started intents instead of launching them, so the intent the badge
        // click issued is taken here and the activity is built by hand from it.
        Intent intent = shadowOf(missions).getNextStartedActivity();
        assertEquals(FlyerImagesActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume and makes the activity visible, so the grid
        // exists when the caller gets the controller.
        return Robolectric.buildActivity(FlyerImagesActivity.class, intent).setup();
    }

    /**
     * Taps a thumbnail of the image screen, which Android then pauses; returns the
     * full-size view it opens, created and resumed.
     */
    static ActivityController<ImageActivity> viewImage(ActivityController<FlyerImagesActivity> browser, int index) {
        // index counts only the thumbnails shownThumbnails returns; when they are not all loaded
        // that list is empty, and get throws.
        shownThumbnails(browser.get()).get(index).performClick();
        // Robolectric does not pause the covered activity on its own, so the pause Android would
        // do is done by hand.
        browser.pause();
        // Unlike browseImages, the started intent is read from the application's shadow rather
        // than the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageActivity.class, intent).setup();
    }

    /** The image cells of the grid, when each shows its thumbnail; else an empty list. */
    static List<ImageView> shownThumbnails(Activity images) {
        // Only the grid's attached children are scanned, so cells not laid out are not included.
        RecyclerView grid = images.findViewById(R.id.recyclerViewFlyerImages);
        List<ImageView> thumbnails = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); ++i) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.imgThumb);
            // Children without an imgThumb view are skipped, so they neither count nor block the
            // result.
            if (thumbnail != null) {
                // One visible cell still without a drawable makes the whole result empty, so a
                // caller waiting for a non-empty list waits until every visible thumbnail has
                // loaded.
                if (thumbnail.getDrawable() == null) {
                    return new ArrayList<>();
                }
                thumbnails.add(thumbnail);
            }
        }
        return thumbnails;
    }

    /** Where the app keeps its copy of a file the aircraft has at that path. */
    static File localCopy(String aircraftPath) {
        // Example: aircraft path "100ALPHA/IMG_1.JPG" maps to the file images/100ALPHA/IMG_1.JPG
        // under the app's files directory.
        return new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "images"), aircraftPath);
    }

    /** The thumbnail path the aircraft lists next to an image path. */
    static String thumbnailPath(String imagePath) {
        // lastIndexOf gives -1 when there is no slash, so slash becomes 0 and the prefix goes at
        // the start: "a/b/IMG.JPG" gives "a/b/THUMB_IMG.JPG", and "IMG.JPG" gives "THUMB_IMG.JPG".
        int slash = imagePath.lastIndexOf('/') + 1;
        return imagePath.substring(0, slash) + "THUMB_" + imagePath.substring(slash);
    }

    /** The aircraft's rows in the app's database (Room refuses the main thread). */
    static List<Image> storedImages() {
        // Blocks the calling thread until the worker returns the rows.
        return offMainThread(() -> AppDatabase.getInstance().imageDao().fetchImagesForSource(SERIAL));
    }

    /** The stored images' names that are flagged seen, newest first, comma-separated. */
    static String seenImages() {
        List<String> names = new ArrayList<>();
        for (Image image : storedImages()) {
            if (image.haveSeen()) {
                names.add(image.getImgFullName());
            }
        }
        // An empty string when no image is flagged seen, so a test can compare against an empty
        // literal.
        return String.join(",", names);
    }

    /**
     * A fresh single-thread executor per call; get() blocks until the query ends, and an interrupt
     * or a query failure becomes an AssertionError carrying the cause, failing the test.
     */
    private static <T> T offMainThread(Callable<T> query) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(query).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        } finally {
            // Shut down in finally, so each call's worker thread is released even when the query
            // throws.
            executor.shutdown();
        }
    }
}
