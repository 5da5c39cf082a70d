/*
 * Tests ListImagesParser and ImageDao directly, against an in-memory Room database that is opened
 * before each test and closed after it. The test uses a plain Application rather than the app's
 * own. The helpers build the listing JSON by hand: entry writes one image record, parse feeds a
 * listing to the parser, and stored parses one EO image, sets its source and mission, and inserts
 * it. The count checks read the same LiveData query the badge uses.
 */
package com.zaldania.aeryonconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import com.google.gson.JsonParser;
import com.zaldania.aeryonconnect.datamodel.database.AppDatabase;
import com.zaldania.aeryonconnect.datamodel.database.dao.ImageDao;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.datamodel.database.querieresults.ImageCount;
import com.zaldania.aeryonconnect.managers.utils.ListImagesParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules under the image jobs: what the aircraft's listing turns into, and the database
 * queries (as AppDatabase_Impl / ImageDao_Impl run them) that pick downloads and count images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageRulesTest {

    /**
     * Folder path for every listed file; its last segment is what the parser stores as the flight
     * dir.
     */
    private static final String DIR = "/mnt/storage/captured/JPG/100ALPHA/";

    private AppDatabase db;
    private ImageDao dao;

    @Before
    public void openDatabase() {
        // A new database for each test keeps rows from carrying over, and allowMainThreadQueries
        // lets the DAO calls run on the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class).allowMainThreadQueries().build();
        dao = db.imageDao();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    @Test
    public void listingWithoutPathUsesTheThumbnailAndSkipsEntriesWithNeither() {
        List<Image> images = parse("{\"JPG\":{\"100ALPHA\":["
                + entry(1, DIR + "IMG_1_EO.jpg", DIR + "THUMB_IMG_1_EO.jpg") + ","
                + entry(2, "", DIR + "THUMB_IMG_2_EO.jpg") + ","
                + entry(3, "", "") + "]},\"MP4\":{}}");
        // The third entry, with both path and thumbnail empty, is dropped, leaving two images.
        assertEquals(2, images.size());
        // Stored names are the file names without the folder or the .jpg extension.
        assertEquals("IMG_1_EO", images.get(0).getImgFullName());
        assertEquals("THUMB_IMG_1_EO", images.get(0).getThumbName());
        assertEquals("100ALPHA", images.get(0).getFlightDir());
        // With an empty path, the thumbnail path becomes the full-image path, and the thumbnail
        // path is left empty.
        assertEquals(DIR + "THUMB_IMG_2_EO.jpg", images.get(1).getImgFullFlyerPath());
        assertEquals("", images.get(1).getThumbFlyerPath());
    }

    @Test
    public void listingEntryWithoutARequiredFieldIsRejected() {
        // This entry lacks thumbnailPath, and the parser throws rather than skipping it.
        assertThrows(RuntimeException.class, () -> parse("{\"JPG\":{\"100ALPHA\":[{\"createdDateTime\":1,\"path\":\"" + DIR + "IMG_1_EO.jpg\"}]}}"));
    }

    @Test
    public void fullImagesArePendingOnlyForAMissionThatAskedForThem() {
        // One image has no mission and one has the mission Rescue.
        Image local = stored(1, null);
        Image shared = stored(2, "Rescue");
        // Both thumbnails are pending, whatever their mission.
        assertEquals(2, dao.getPendingDownloadAndSendThumbnailImages().size());
        // The full image for Rescue is not pending until it has been asked for.
        assertEquals(0, dao.getPendingDownloadAndSendFullImagesMissionId("Rescue").size());

        // The image is addressed by source, flight dir and full name.
        dao.updateAskedToSendImgFull(shared.getSourceName(), shared.getFlightDir(), shared.getImgFullName());
        assertEquals("IMG_2_EO", dao.getPendingDownloadAndSendFullImagesMissionId("Rescue").get(0).getImgFullName());
        // With "" as the excluded mission id, the Rescue image still counts as pending.
        assertEquals(1, dao.getPendingDownloadAndSendFullImagesMissionButNotId("").size());

        // Flagging the shared thumbnail as sent leaves only the thumbnail of the mission-less
        // image pending.
        dao.updateThumbSent(shared.getSourceName(), shared.getFlightDir(), shared.getThumbName());
        assertEquals(local.getImgFullName(), dao.getPendingDownloadAndSendThumbnailImages().get(0).getImgFullName());
        assertEquals(1, dao.getPendingDownloadAndSendThumbnailImages().size());
    }

    @Test
    public void countsFollowTheSeenFlagsAndSurviveRelisting() throws Exception {
        Image thumbSeen = stored(1, null);
        Image fullSeen = stored(2, null);
        // The arguments are the available count, then the unseen count.
        assertCount(2, 2);

        // Flagging by the thumbnail name marks an image seen, and so does flagging by the full
        // name below.
        dao.flagAsSeen(ImagesHost.SERIAL, thumbSeen.getFlightDir(), thumbSeen.getThumbName());
        assertCount(2, 1);
        dao.flagAsSeen(ImagesHost.SERIAL, fullSeen.getFlightDir(), fullSeen.getImgFullName());
        assertCount(2, 0);

        // Inserting the same two listings again leaves the seen flags as they were, so the counts
        // stay 2 and 0.
        stored(1, null);
        stored(2, null);
        assertCount(2, 0);
    }

    private static List<Image> parse(String json) {
        List<Image> images = new ArrayList<>();
        ListImagesParser.parse(images, JsonParser.parseString(json).getAsJsonObject());
        return images;
    }

    private static String entry(long createdDateTime, String path, String thumbnailPath) {
        // Values are spliced in without escaping, so paths must not contain quotes or backslashes.
        return "{\"createdDateTime\":" + createdDateTime + ",\"path\":\"" + path + "\",\"thumbnailPath\":\"" + thumbnailPath + "\"}";
    }

    /** The aircraft's listed image n (an EO one) stored as the app stores it. */
    private Image stored(int n, String missionName) {
        // Image n gets createdDateTime n and files named IMG_n_EO.jpg and THUMB_IMG_n_EO.jpg; for
        // example, n = 2 gives the full name IMG_2_EO.
        Image image = parse("{\"JPG\":{\"100ALPHA\":[" + entry(n, DIR + "IMG_" + n + "_EO.jpg", DIR + "THUMB_IMG_" + n + "_EO.jpg") + "]}}").get(0);
        image.setSourceName(ImagesHost.SERIAL);
        image.setMissionId(missionName);
        List<Image> images = new ArrayList<>();
        images.add(image);
        dao.insertImages(images);
        return image;
    }

    /** The aircraft's count as the badge reads it. */
    private void assertCount(int available, int unseen) throws InterruptedException {
        // Only row 0 is read, because every stored image uses the same source name.
        LiveData<List<ImageCount>> counts = dao.getImagesCountForSourceName(ImagesHost.SERIAL);
        // An empty observer keeps the LiveData active so that it gets a value; the observer is
        // removed once the value arrives.
        Observer<List<ImageCount>> observer = list -> { };
        counts.observeForever(observer);
        SignedInHost.waitFor("the count", () -> counts.getValue() != null);
        counts.removeObserver(observer);
        assertEquals(available, counts.getValue().get(0).availableImagesCount);
        assertEquals(unseen, counts.getValue().get(0).newImagesCount);
    }
}
