/*
 * Static helpers over the image table of the shared AppDatabase: every method forwards to its
 * image DAO, so no state is held here. The get* methods return the DAO's LiveData for callers that
 * observe changes, while the fetch* methods return a plain list or row at once on the calling
 * thread. Status flags are set by passing a row's source name, flight directory and one file name,
 * not the whole entity. Flagging images as seen and purging old images are wrapped in HIGH
 * priority runnables, submitted to PriorityExecutor, and return its Future.
 */
package com.zaldania.aeryonconnect.managers;

import androidx.lifecycle.LiveData;

import com.zaldania.aeryonconnect.datamodel.database.AppDatabase;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.prioritytask.Priority;
import com.zaldania.prioritytask.PriorityRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class ImageManager {

    public static void insertImage(Image image) {
        AppDatabase.getInstance().imageDao().insertImage(image);
    }

    public static void insertImages(List<Image> images) {
        AppDatabase.getInstance().imageDao().insertImages(images);
    }

    public static void updateImage(Image image) {
        AppDatabase.getInstance().imageDao().updateImage(image);
    }

    public static void updateImages(List<Image> images) {
        AppDatabase.getInstance().imageDao().updateImages(images);
    }

    public static void deleteImage(Image image) {
        AppDatabase.getInstance().imageDao().deleteImage(image);
    }

    public static void deleteImages(List<Image> images) {
        AppDatabase.getInstance().imageDao().deleteImages(images);
    }

    public static LiveData<List<Image>> getMissionImages(String missionId) {
        return AppDatabase.getInstance().imageDao().getImagesForMission(missionId);
    }

    public static LiveData<List<Image>> getSourceImages(String sourceName) {
        return AppDatabase.getInstance().imageDao().getImagesForSource(sourceName);
    }

    public static LiveData<List<Image>> getImages(String sourceName, String cameraName) {
        return AppDatabase.getInstance().imageDao().getImagesForSourceCamera(sourceName, cameraName);
    }

    public static LiveData<List<Image>> getImages(String sourceName, String cameraName, String missionUdId) {
        return AppDatabase.getInstance().imageDao().getImagesForSourceCameraMissionId(sourceName, cameraName, missionUdId);
    }

    /**
     * This lookup passes a thumbnail name as the fourth key, while fetchImage passes an image id
     * in the same position.
     */
    public static LiveData<Image> getImage(String sourceName, String cameraName, String missionUdId, String imgThumbName) {
        return AppDatabase.getInstance().imageDao().getImage(sourceName, cameraName, missionUdId, imgThumbName);
    }

    public static List<Image> fetchMissionImages(String missionId) {
        return AppDatabase.getInstance().imageDao().fetchImagesForMission(missionId);
    }

    public static List<Image> fetchSourceImages(String sourceName) {
        return AppDatabase.getInstance().imageDao().fetchImagesForSource(sourceName);
    }

    public static List<Image> fetchImages(String sourceName, String cameraName) {
        return AppDatabase.getInstance().imageDao().fetchImagesForSourceCamera(sourceName, cameraName);
    }

    public static List<Image> fetchImages(String sourceName, String cameraName, String missionUdId) {
        return AppDatabase.getInstance().imageDao().fetchImagesForSourceCameraMissionId(sourceName, cameraName, missionUdId);
    }

    public static Image fetchImage(String sourceName, String cameraName, String missionUdId, String imgUdId) {
        return AppDatabase.getInstance().imageDao().fetchImage(sourceName, cameraName, missionUdId, imgUdId);
    }

    /**
     * The row is keyed by source name, flight directory and full image name, so the image must
     * carry the full name; the thumbnail variants below key on the thumb name instead.
     */
    public static void updateFullImageSent(Image image){
          AppDatabase.getInstance().imageDao().updateFullImageSent(image.getSourceName(),image.getFlightDir(),image.getImgFullName());
    }

    public static void updateThumbSent(Image image){
        AppDatabase.getInstance().imageDao().updateThumbSent(image.getSourceName(),image.getFlightDir(),image.getThumbName());
    }

    public static void updateAskedToSendImgFull(Image image){
        AppDatabase.getInstance().imageDao().updateAskedToSendImgFull(image.getSourceName(),image.getFlightDir(),image.getImgFullName());
    }

    public static void updateThumbIgnored(Image image){
        AppDatabase.getInstance().imageDao().updateThumbIgnored(image.getSourceName(),image.getFlightDir(),image.getThumbName());
    }

    /**
     * Only the source name and flight directory come from the image; the DAO receives the old and
     * new camera names but no image name.
     */
    public static void updateCameraName(Image image,String oldCamName,String newCamName){
        AppDatabase.getInstance().imageDao().updateCameraName(image.getSourceName(),image.getFlightDir(),oldCamName,newCamName);
    }

    public static long getNewestCreatedAtFromAircraft(String aircraftName){
        return AppDatabase.getInstance().imageDao().getNewestCreatedAtFromAircraft(aircraftName);
    }

    /**
     * Returns null for a null or empty list; otherwise a Future is returned even if filtering
     * leaves nothing, in which case the task only clears its list. The copy lets the filter and
     * the background task work without changing the caller's list.
     */
    public static Future<?> flagAsSeenAsync(List<Image> unseenImages) {
        if (unseenImages == null) return null;
        List<Image> images = new ArrayList<>(unseenImages);
        if (images.size() > 0) {
            // Walking backwards keeps remove(i) from shifting entries not yet checked: with three
            // images where the last two fail the check, index 2 goes, then index 1, and index 0
            // stays in place.
            for (int i = images.size() - 1; i >= 0 ; i--) {
                if (!images.get(i).shouldFlagAsSeen()) {
                    images.remove(i);
                }
            }
            FlagAsSeenImages flagAsSeenImages = new FlagAsSeenImages(images);
            return PriorityExecutor.getInstance().submit(flagAsSeenImages);
        }
        return null;
    }

    /**
     * Runs on PriorityExecutor at HIGH priority and owns the filtered copy made by
     * flagAsSeenAsync.
     */
    private static class FlagAsSeenImages extends PriorityRunnable {

        private final List<Image> images;

        public FlagAsSeenImages(List<Image> images) {
            super(Priority.HIGH);
            this.images = images;
        }

        @Override
        public void run() {
            if (images.size() > 0) {
                for (Image image : images) {
                    // The full image name is preferred; an image with only a thumbnail (full name
                    // null or empty) is flagged under its thumb name.
                    String imageName = image.getImgFullName();
                    if (imageName == null || imageName.isEmpty()) {
                        imageName = image.getThumbName();
                    }
                    AppDatabase.getInstance()
                            .imageDao()
                            .flagAsSeen(image.getSourceName(),
                                    image.getFlightDir(),
                                    imageName);
                }
            }
            // Empties the private copy after the run; the caller's original list is not touched.
            images.clear();
        }
    }

    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * Rows whose creation time is smaller than epochTimestamp are deleted; cb may be null.
     */
    public static Future<?> purgeOldImagesAsync(long epochTimestamp, CompleteCallback cb) {
        return PriorityExecutor.getInstance().submit(new PurgeDatabaseFromOldImagesRunnable(epochTimestamp, cb));
    }

    private static class PurgeDatabaseFromOldImagesRunnable extends PriorityRunnable {

        private final long epochTimestamp;
        private final CompleteCallback cb;

        private PurgeDatabaseFromOldImagesRunnable(long epochTimestamp, CompleteCallback cb) {
            super(Priority.HIGH);
            this.epochTimestamp = epochTimestamp;
            this.cb = cb;
        }

        @Override
        public void run() {
            // A failing delete is printed and swallowed, so the callback below still runs whether
            // or not rows were removed.
            try {
                AppDatabase.getInstance().imageDao().removeImagesWhereCreatedAtSmallerThanEpochTimestamp(epochTimestamp);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (cb != null) {
                cb.onComplete();
            }
        }
    }
}
