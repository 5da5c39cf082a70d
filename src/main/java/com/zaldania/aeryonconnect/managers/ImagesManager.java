/*
 * Downloads camera images, as thumbnails and full images, into a local images directory and
 * streams saved files out over a per-mission upload stream. scheduleImageDownloads and
 * scheduleImageUploads read pending images from the Room DAO and hand each one to a private
 * download or send method. Each such method wraps a DownloadImageTask or SendImageTask callable in
 * an Observable, runs it on a single-thread executor, and records it in an in-flight map until its
 * callback removes it. The tasks call back into the mImageFetcher and mImageSender fields, and
 * completion results are written back through ImageManager. setContext must be called before
 * downloads or streams can succeed.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.zaldania.aeryonconnect.datamodel.database.AppDatabase;
import com.zaldania.aeryonconnect.datamodel.database.dao.ImageDao;
import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.datamodel.imagemanagement.DownloadImageTask;
import com.zaldania.aeryonconnect.datamodel.imagemanagement.ImageFetcher;
import com.zaldania.aeryonconnect.datamodel.imagemanagement.ImageSender;
import com.zaldania.aeryonconnect.datamodel.imagemanagement.ImageUtil;
import com.zaldania.aeryonconnect.datamodel.imagemanagement.SendImageTask;
import com.zaldania.aeryonconnect.datasinks.MissionStreamSink;
import com.zaldania.aeryonconnect.managers.entities.Mission;
import com.zaldania.aeryonconnect.managers.utils.CameraUtils;
import com.zaldania.aeryonconnect.utils.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.FutureTarget;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Subclasses supply the images root, the download address, the upload stream id and the current
 * mission through the abstract hooks at the bottom of the class. They may also override the two
 * no-op progress hooks.
 */
public abstract class ImagesManager
{
    private final static String LOG_TAG = "SqVw-ImagesManager";

    /**
     * Cap on thumbnail plus full downloads that are queued or running at once. A request that
     * arrives when the cap is reached is dropped, not queued, and is only picked up by a later
     * scheduleImageDownloads pass. For example, one thumbnail and one full download in flight give
     * a size of 2, so a third request returns at once.
     */
    private final static int DOWNLOAD_IMAGE_LIMIT = 2;

    /**
     * Stays null until setContext is called. While it is null, cacheImage returns ERROR_UNKNOWN
     * and streamImageData emits false.
     */
    private Context context;

    /**
     * The four maps are used as sets: each key is stored as its own value. Download maps are keyed
     * by download URI and send maps by local file path. An entry is added just before the task is
     * subscribed and removed in both the success and the error callback, so the same image is
     * never queued twice at once.
     */
    private Map<String, String> mDownloadThumbTasks = new ConcurrentHashMap<>();
    private Map<String, String> mSendThumbTasks = new HashMap<>();
    private Map<String, String> mDownloadFullTasks = new ConcurrentHashMap<>();
    private Map<String, String> mSendFullTasks = new HashMap<>();

    private final MissionStreamSink missionStreamSink;
    /**
     * Handed to every DownloadImageTask. It fetches bytes over HTTP, saves them to disk, and
     * answers where and whether local copies exist, resolving all paths through getFileName.
     */
    private final ImageFetcher mImageFetcher = new ImageFetcher() {
        @Override
        public ImageFetcherResult cacheImage(Image image, String imageName, boolean isThumb, String url) {
            if (context == null) {
                return ImageFetcherResult.ERROR_UNKNOWN;
            }

            // The downloading flag is keyed by imageName and is cleared in the finally block, so
            // it resets even when the fetch or the save throws.
            setDownloadingImage(imageName, true);

            // Skipping the memory cache keeps image bytes out of Glide's in-memory cache. submit()
            // returns a future, which is resolved on the calling thread, normally the
            // imageRxExecutor thread.
            FutureTarget<byte[]> future = Glide.with(context)
                .as(byte[].class)
                .skipMemoryCache(true)
                .load(new GlideUrl(url))
                .submit();

            ImageFetcherResult result;

            try {
                // Blocks until Glide has fetched the image bytes.
                byte[] imageBytes = future.get();
                // saveImage throws a RuntimeException if the write fails, which lands in the catch
                // below as ERROR_UNKNOWN and skips the EXIF step. The EXIF camera name is read
                // from the same in-memory bytes, not from the saved file.
                saveImage(imageBytes, image, isThumb);
                updateCameraNameFromExif(image, imageName, isThumb, new ByteArrayInputStream(imageBytes));
                result = ImageFetcherResult.OK;
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
                result = ImageFetcherResult.ERROR_UNKNOWN;
            } finally {
                setDownloadingImage(imageName, false);
            }

            return result;
        }

        @Override
        public boolean hasFullImage(Image image) {
            // The existence check is made against the path from getFileName, which takes the
            // remote or the flyer path depending on the image's origin.
            return getFullImageLocation(image).exists();
        }

        @Override
        public boolean hasThumbImage(Image image) {
            return getThumbImageLocation(image).exists();
        }

        @Override
        public File getFullImageLocation(Image image) {
            return new File(getFileName(image, false));
        }

        @Override
        public File getThumbImageLocation(Image image) {
            return new File(getFileName(image, true));
        }
    };

    /**
     * Handed to every SendImageTask. It routes to the thumbnail or the full-image stream by the
     * thumb flag and returns whether the sink reported success.
     */
    private final ImageSender mImageSender = new ImageSender() {
        @Override
        public boolean sendImage(Image image, String filepath, boolean thumb, Uri uri, UUID uploadStream) {
            return thumb
                ? sendThumbImage(image, filepath, uri, uploadStream)
                : sendFullImage(image, filepath, uri, uploadStream);
        }

        // Streams under the image's full name and always passes false as the ignore-thumb flag. It
        // reports false without streaming when that name is null or empty.
        private boolean sendThumbImage(Image image, String filepath, Uri fileUri, UUID uploadStream) {
            boolean isOnChannelSuccess = false;

            // The streaming flag is keyed by the full flyer path for both thumbnails and full
            // images, and the finally block always clears it.
            setStreamingImage(image.getImgFullFlyerPath(), true);

            try {
                String filename = image.getImgFullName();
                if (filename == null || filename.isEmpty()) {
                    String logErrorMessage = "file is empty, thumbnail upload failed";
                    Log.e(LOG_TAG, logErrorMessage);
                    isOnChannelSuccess = false;
                }
                else {
                    // blockingSingle holds the imageTxExecutor thread until the sink's Observable
                    // emits its one result. If the Observable errors, or completes without
                    // emitting, an exception is thrown and the catch below turns it into false.
                    isOnChannelSuccess = streamImageData(
                        filepath,
                        fileUri,
                        filename,
                        false,
                        uploadStream
                    ).blockingSingle();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                e.printStackTrace();
                isOnChannelSuccess = false;
            } finally {
                setStreamingImage(image.getImgFullFlyerPath(), false);
            }
            return isOnChannelSuccess;
        }

        private boolean sendFullImage(Image image, String filepath, Uri fileUri, UUID uploadStream) {
            boolean isOnChannelSuccess = false;

            setStreamingImage(image.getImgFullFlyerPath(), true);

            try {
                String filename = image.getImgFullName();
                if (filename == null || filename.isEmpty()) {
                    String logErrorMessage = "file is empty, full image upload failed";
                    Log.e(LOG_TAG, logErrorMessage);
                    isOnChannelSuccess = false;
                }
                else {
                    // Unlike the thumbnail path, this forwards the image's own ignore-thumb flag
                    // to the sink.
                    isOnChannelSuccess = streamImageData(
                        filepath,
                        fileUri,
                        filename,
                        image.isIgnoreThumb(),
                        uploadStream
                    ).blockingSingle();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                e.printStackTrace();
                isOnChannelSuccess = false;
            } finally {
                setStreamingImage(image.getImgFullFlyerPath(), false);
            }
            return isOnChannelSuccess;
        }
    };

    /**
     * Both pools have exactly one thread. At most one download and one send therefore run at a
     * time, and others wait in the executor queue. With DOWNLOAD_IMAGE_LIMIT at 2, this means one
     * download runs while one more waits.
     */
    private ScheduledExecutorService imageRxExecutor;
    private ScheduledExecutorService imageTxExecutor;

    public ImagesManager(MissionStreamSink missionStreamSink) {
        this.missionStreamSink = missionStreamSink;

        this.imageRxExecutor = Executors.newScheduledThreadPool(1, ThreadUtils.threadFactory("ImageRxExecutor", false));
        this.imageTxExecutor = Executors.newScheduledThreadPool(1, ThreadUtils.threadFactory("ImageTxExecutor", false));
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Emits a single false, without touching the sink, when the context or any argument is null.
     * Otherwise it delegates to the sink with the context's ContentResolver, which can read
     * fileUri.
     */
    public Observable<Boolean> streamImageData(
        String filepath,
        Uri fileUri,
        String filename,
        boolean isIgnoreThumb,
        UUID uploadStream
    ) {
        if (context == null || filepath == null || fileUri == null || filename == null || uploadStream == null) {
            return Observable.just(false);
        }

        return missionStreamSink.streamImageData(
            uploadStream,
            filepath,
            fileUri,
            context.getContentResolver(),
            filename,
            isIgnoreThumb
        );
    }

    /**
     * Counts downloads that are queued as well as running, since entries leave the maps only in
     * the completion callbacks.
     */
    private int getImageDownloadTaskSize() {
        return this.mDownloadThumbTasks.size() + this.mDownloadFullTasks.size();
    }

    private DownloadImageTask createDownloadTask(
            Image image,
            String downloadUri,
            String imageName,
            boolean isThumb
    ) {
        return new DownloadImageTask(image, downloadUri, imageName, isThumb, this.mImageFetcher);
    }

    private SendImageTask createSendTask(
            Image image,
            String filepath,
            Uri fileUri,
            boolean isThumb,
            UUID uploadStream
    ) {
        return new SendImageTask(image, filepath, fileUri, isThumb, uploadStream, this.mImageSender);
    }

    /**
     * Three guards run in order: the thumbnail is already on disk, a download for the same URI is
     * in flight, or the shared download cap is reached. Each returns silently, so calling this
     * again on every scheduling pass is harmless.
     */
    private void downloadThumbImage(
        Image image,
        String filename,
        String downloadUri
    ) {
        if (mImageFetcher.hasThumbImage(image)) {
            return;
        }
        if (mDownloadThumbTasks.containsKey(downloadUri)) {
            return;
        }
        if (getImageDownloadTaskSize() >= DOWNLOAD_IMAGE_LIMIT) {
            return;
        }

        Log.i(LOG_TAG, "Queueing thumb download: " + downloadUri);

        DownloadImageTask future = createDownloadTask(image, downloadUri, filename, true);

        Observable<DownloadImageTask> observable = Observable.fromCallable(future);

        // Mark the download as in progress.
        this.mDownloadThumbTasks.put(downloadUri, downloadUri);

        // subscribeOn moves the callable onto imageRxExecutor, so this method returns at once.
        // Both callbacks run on that executor thread, and each one first frees the URI key so a
        // later pass can retry it.
        observable.subscribeOn(
            Schedulers.from(this.imageRxExecutor)
        ).subscribe((task) -> {
            this.mDownloadThumbTasks.remove(downloadUri);

            Image resultImage = task.getImage();
            boolean isImageNotFound = task.isImageNotFound();
            boolean isImageAvailable = task.isImageAvailable();

            // An image the task reports as not found is deleted through ImageManager. For a remote
            // image that is now available locally, the thumbnail is marked sent, so
            // scheduleImageUpload moves on to the full image and does not upload this thumbnail.
            if (isImageNotFound) {
                ImageManager.deleteImage(resultImage);
                Log.i(LOG_TAG, "Complete thumb download (not found): " + filename);
            }
            else {
                Log.i(LOG_TAG, "Complete thumb download: " + filename + " (available: " + isImageAvailable + ")");

                if (isImageAvailable) {
                    if (resultImage.isRemoteImage()) {
                        ImageManager.updateThumbSent(image);
                    }
                }
            }
        }, (error) -> {
            this.mDownloadThumbTasks.remove(downloadUri);

            Log.w(LOG_TAG, "Complete thumb download error", error);
        });
    }

    /**
     * Deduplicated by file path and skipped silently when there is no file or no upload stream for
     * the mission. The actual streaming runs on imageTxExecutor through mImageSender.
     */
    private void sendThumbImage(
        Image image,
        String filepath,
        File file,
        String missionId
    ) {
        if (file == null) {
            return;
        }

        // The in-flight key is the file's path string, so two Image objects backed by the same
        // file share one slot.
        String tag = file.toString();

        if (mSendThumbTasks.containsKey(tag)) {
            return;
        }

        UUID uploadStream = getUploadStream(missionId, image, true);
        if (uploadStream == null) {
            return;
        }

        Uri fileUri = Uri.fromFile(file);

        Log.i(LOG_TAG, "Queueing thumb send (" + missionId + "): " + file.getName());

        SendImageTask taskCallable = createSendTask(image, filepath, fileUri, true, uploadStream);
        Observable<SendImageTask> observable = Observable.fromCallable(taskCallable);

        // Mark the send as in progress.
        this.mSendThumbTasks.put(tag, tag);

        observable.subscribeOn(
            Schedulers.from(this.imageTxExecutor)
        ).subscribe((task) -> {
            this.mSendThumbTasks.remove(tag);

            Image resultImage = task.getImage();
            boolean isSendSuccess = task.isSendSuccess();

            // A successful send marks the thumbnail as sent. On the next scheduleImageUploads
            // pass, scheduleImageUpload then takes the full-image branch for this image.
            if (isSendSuccess) {
                ImageManager.updateThumbSent(resultImage);
            }

            Log.i(LOG_TAG, "Complete thumb send: " + resultImage.getThumbName() + " (sent: " + isSendSuccess + ") stream ID: " + uploadStream.toString());
        }, (error) -> {
            this.mSendThumbTasks.remove(tag);

            Log.w(LOG_TAG, "Complete thumb send error", error);
        });
    }

    /**
     * Mirrors downloadThumbImage for full images. Its in-flight map is separate, but it shares the
     * DOWNLOAD_IMAGE_LIMIT count with thumbnails.
     */
    private void downloadFullImage(
        Image image,
        String filename,
        String downloadUri
    ) {
        if (mImageFetcher.hasFullImage(image)) {
            return;
        }
        if (mDownloadFullTasks.containsKey(downloadUri)) {
            return;
        }
        if (getImageDownloadTaskSize() >= DOWNLOAD_IMAGE_LIMIT) {
            return;
        }

        Log.i(LOG_TAG, "Queueing full download: " + downloadUri);

        DownloadImageTask future = createDownloadTask(image, downloadUri, filename, false);

        Observable<DownloadImageTask> observable = Observable.fromCallable(future);

        // Mark the download as in progress.
        this.mDownloadFullTasks.put(downloadUri, downloadUri);

        observable.subscribeOn(
            Schedulers.from(this.imageRxExecutor)
        ).subscribe((task) -> {
            this.mDownloadFullTasks.remove(downloadUri);

            Image resultImage = task.getImage();
            boolean isImageNotFound = task.isImageNotFound();
            boolean isImageAvailable = task.isImageAvailable();

            if (isImageNotFound) {
                ImageManager.deleteImage(resultImage);
                Log.i(LOG_TAG, "Complete full download (not found): " + filename);
            }
            else {
                Log.i(LOG_TAG, "Complete full download: " + filename + " (available: " + isImageAvailable + ")");

                // For remote images, a full image that is available locally is marked as sent, so
                // scheduleImageUpload skips sending it.
                if (isImageAvailable) {
                    if (resultImage.isRemoteImage()) {
                        ImageManager.updateFullImageSent(image);
                    }
                }
            }
        }, (error) -> {
            this.mDownloadFullTasks.remove(downloadUri);

            Log.w(LOG_TAG, "Complete full download error", error);
        });
    }

    /**
     * Mirrors sendThumbImage for full images. The one difference is that a missing upload stream
     * is logged with the image name and camera.
     */
    private void sendFullImage(
        Image image,
        String filepath,
        File file,
        String missionId
    ) {
        if (file == null) {
            return;
        }

        String tag = file.toString();

        if (mSendFullTasks.containsKey(tag)) {
            return;
        }

        UUID uploadStream = getUploadStream(missionId, image, false);
        if (uploadStream == null) {
            Log.e(LOG_TAG, "stream ID not found for image: " + image.getImgFullName() + " from camera: " + image.getCameraName());
            return;
        }

        Uri fileUri = Uri.fromFile(file);

        Log.i(LOG_TAG, "Queueing full send (" + missionId + "): " + file.getName());

        SendImageTask taskCallable = createSendTask(image, filepath, fileUri, false, uploadStream);
        Observable<SendImageTask> observable = Observable.fromCallable(taskCallable);

        // Mark the send as in progress.
        this.mSendFullTasks.put(tag, tag);

        observable.subscribeOn(
            Schedulers.from(this.imageTxExecutor)
        ).subscribe((task) -> {
            this.mSendFullTasks.remove(tag);

            Image resultImage = task.getImage();
            boolean isSendSuccess = task.isSendSuccess();

            // Marking the full image sent is the last state change in the upload sequence, so
            // scheduleImageUpload does nothing further for this image.
            if (isSendSuccess) {
                ImageManager.updateFullImageSent(resultImage);
            }

            Log.i(LOG_TAG, "Complete full send: " + resultImage.getImgFullName() + " (sent: " + isSendSuccess + ") - stream id: " + uploadStream.toString());
        }, (error) -> {
            Log.w(LOG_TAG, "Complete full send error", error);
            this.mSendFullTasks.remove(tag);
        });
    }

    /**
     * The EXIF model attribute is tried first and mapped by CameraUtils. If the model is missing,
     * or the mapping returns null, the name is inferred from the filename instead. An IOException
     * while parsing EXIF returns null with no filename fallback.
     */
    private String getCameraNameFromExif(
            InputStream inputStream,
            String filename
    ) {
        String cameraName = null;

        try {
            ExifInterface exiftags = new ExifInterface(inputStream);
            String exifCameraModel = exiftags.getAttribute(ExifInterface.TAG_MODEL);

            if (exifCameraModel == null) {
                cameraName = CameraUtils.inferCameraNameFrom(filename);
                Log.w(LOG_TAG, "Could not get camera name from exif, missing model attribute. Inferring from filename: " + cameraName);
            } else {
                cameraName = CameraUtils.getCameraNameFromExifModel(exifCameraModel);
                if (cameraName == null) {
                    Log.w(LOG_TAG, "Unrecognized exifCameraModel " + exifCameraModel);
                    cameraName = CameraUtils.inferCameraNameFrom(filename);
                }
            }

        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not get camera name from exif", e);
        }

        return cameraName;
    }

    /**
     * Acts only when the image has no camera name yet, and never overwrites an existing one. It
     * returns true only when a name was found and persisted through ImageManager.
     */
    private boolean updateCameraNameFromExif(
            Image image,
            String imageName,
            boolean isThumb,
            InputStream inputStream
    ) {
        if (inputStream == null) {
            return false;
        }

        String cameraName = image.getCameraName();

        if ((cameraName == null || cameraName.isEmpty()) && inputStream != null) {
            cameraName = getCameraNameFromExif(inputStream, imageName);
            if (cameraName != null) {
                ImageManager.updateCameraName(image, imageName, cameraName);
                return true;
            }
            Log.w(LOG_TAG, "Could not find camera model from exif: " + imageName);
        }

        return false;
    }

    /**
     * Builds the path by appending the remote URL or flyer path straight onto the images
     * directory, after stripping any trailing slash from the directory. The suffix is therefore
     * expected to begin with a slash: "/data/images" plus "/m1/a.jpg" gives
     * "/data/images/m1/a.jpg". Returns null when the suffix is null or the result escapes the
     * directory.
     */
    public String getFileName(Image image, boolean isThumb) {
        File dir = getImagesDir();
        String baseDir = dir.getAbsolutePath();
        if (baseDir.endsWith("/")) {
            baseDir = baseDir.substring(0, baseDir.length() - 1);
        }

        String fileSuffix;
        if (image.isRemoteImage()) {
            fileSuffix = isThumb ? image.getThumbRemoteUrl() : image.getImgFullRemoteUrl();
        } else {
            fileSuffix = isThumb ? image.getThumbFlyerPath() : image.getImgFullFlyerPath();
        }

        if (fileSuffix != null) {
            String path = baseDir + fileSuffix;
            // Canonicalising the path rejects suffixes that climb out of the directory. For
            // example, "/../x.jpg" resolves outside the images dir and yields null.
            if (isWithinDir(dir, new File(path))) {
                return path;
            }
            Log.w(LOG_TAG, "Image path outside images dir: " + fileSuffix);
        }

        return null;
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the comparison. The trailing
     * separator on the prefix stops "/data/images2/a" from matching the directory "/data/images".
     * Any IOException counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.equals(dirPath) || filePath.startsWith(dirPrefix);
        } catch (IOException e) {
            Log.w(LOG_TAG, e);
            return false;
        }
    }

    /**
     * Creates the parent directories and then writes all bytes. On any failure it deletes the
     * partial file and rethrows as a RuntimeException, which cacheImage reports as ERROR_UNKNOWN.
     */
    private void saveImage(
            byte[] data,
            Image image,
            boolean isThumb
    ) {
        String fileName = getFileName(image, isThumb);

        File file = new File(fileName);

        file.getParentFile().mkdirs();

        try
        {
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
            stream.write(data);
            stream.flush();
            stream.close();
        }
        catch (Exception e)
        {
            Log.w(LOG_TAG, e);
            file.delete();
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies sourceFile into the image's local path only when nothing is there yet, so an existing
     * file is never overwritten. The source file is left in place. Copy errors are logged and not
     * rethrown.
     */
    public void fromCache(
            File sourceFile,
            Image image,
            boolean isThumb
    ) {
        String fileName = getFileName(image, isThumb);

        File destinationFile = new File(fileName);

        if (!destinationFile.exists()) {
            destinationFile.getParentFile().mkdirs();
            try {
                Log.i(LOG_TAG, "Moving " + sourceFile + " to " + destinationFile);

                // java.nio.file.Files exists only from API 26, so older devices copy through file
                // channels instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                } else {
                    try (FileInputStream inStream = new FileInputStream(sourceFile)) {
                        try (FileOutputStream outStream = new FileOutputStream(destinationFile)) {
                            FileChannel inChannel = inStream.getChannel();
                            FileChannel outChannel = outStream.getChannel();
                            // A single transferTo call is asked to copy the whole source size,
                            // starting at offset 0.
                            inChannel.transferTo(0, inChannel.size(), outChannel);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }
        }
    }

    public boolean hasFullImage(Image image) {
        return mImageFetcher.hasFullImage(image);
    }

    /**
     * Builds the flyer download URL for the full image. It returns null when there is no address
     * or no flyer path, and callers treat null as nothing to download. The other three URL
     * builders follow the same rule, each with its own path field.
     */
    private String getAircraftImageFullUrl(
        Image image,
        String address
    ) {
        if (address == null) {
            return null;
        }

        String imgFullFlyerPath = image.getImgFullFlyerPath();

        if (imgFullFlyerPath != null && !imgFullFlyerPath.isEmpty()) {
            return ImageUtil.getImageUrl(address, imgFullFlyerPath);
        }

        return null;
    }

    private String getRemoteImageFullUrl(
        Image image,
        String address
    ) {
        if (address == null) {
            return null;
        }

        String imgFullRemoteUrl = image.getImgFullRemoteUrl();

        if (imgFullRemoteUrl != null && !imgFullRemoteUrl.isEmpty()) {
            return ImageUtil.getImageUrl(address, imgFullRemoteUrl);
        }

        return null;
    }

    private String getAircraftThumbUrl(
        Image image,
        String address
    ) {
        if (address == null) {
            return null;
        }

        String thumbFlyerPath = image.getThumbFlyerPath();

        if (thumbFlyerPath != null && !thumbFlyerPath.isEmpty()) {
            return ImageUtil.getImageUrl(address, thumbFlyerPath);
        }

        return null;
    }

    private String getRemoteThumbUrl(
        Image image,
        String address
    ) {
        if (address == null) {
            return null;
        }

        String thumbRemoteUrl = image.getThumbRemoteUrl();

        if (thumbRemoteUrl != null && !thumbRemoteUrl.isEmpty()) {
            return ImageUtil.getImageUrl(address, thumbRemoteUrl);
        }

        return null;
    }

    public String getFileFull(Image image) {
        return getFileName(image, false);
    }

    /**
     * Picks the remote URL or the flyer URL by the image's origin. It returns null under the same
     * conditions as the builder it calls.
     */
    public String getDownloadUriFull(Image image) {
        String address = getDownloadAddress(image);

        return image.isRemoteImage()
            ? getRemoteImageFullUrl(image, address)
            : getAircraftImageFullUrl(image, address);
    }

    public String getFileThumb(Image image) {
        return getFileName(image, true);
    }

    public String getDownloadUriThumb(Image image) {
        String address = getDownloadAddress(image);

        return image.isRemoteImage()
            ? getRemoteThumbUrl(image, address)
            : getAircraftThumbUrl(image, address);
    }

    /**
     * Runs five DAO queries in a fixed order, each in its own try block, so one failing query does
     * not stop the rest. Because the download cap is shared, the order also sets priority.
     * Thumbnails claim slots first, then full images with ignored thumbnails, then the current
     * mission's full and remote images, then other missions. For example, two thumbnails queued
     * here leave no room for full downloads in the same pass.
     */
    public void scheduleImageDownloads() {
        Mission mission = getCurrentMission();
        // A missing mission becomes "". That skips the two current-mission queries, and the last
        // query receives "" as the mission id to exclude.
        String currentMissionId = mission != null ? mission.missionName : "";

        ImageDao imageDao = AppDatabase.getInstance().imageDao();

        ArrayList<Image> images;

        try {
            images = (ArrayList<Image>) imageDao.getPendingDownloadAndSendThumbnailImages();
            for (Image image : images) {
                String address = getDownloadAddress(image);
                String downloadUri = getAircraftThumbUrl(image, address);

                // When a thumbnail URL exists, the image is flagged for a full send if it belongs
                // to a mission, and then its thumbnail is downloaded. When only a full-image URL
                // exists, the thumbnail is marked ignored so the full image can go out without
                // one.
                if (downloadUri != null) {
                    String filename = image.getThumbName();

                    if (image.getMissionId() != null) {
                        ImageManager.updateAskedToSendImgFull(image);
                    }

                    downloadThumbImage(image, filename, downloadUri);
                }
                else {
                    String fullImageDownloadUri = getAircraftImageFullUrl(image, address);
                    if (fullImageDownloadUri != null) {
                        ImageManager.updateThumbIgnored(image);

                        if (image.getMissionId() != null) {
                            ImageManager.updateAskedToSendImgFull(image);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            images = (ArrayList<Image>) imageDao.getPendingDownloadAndSendFullIgnoreThumbImages();
            for (Image image : images) {
                String address = getDownloadAddress(image);
                String downloadUri = getAircraftImageFullUrl(image, address);

                if (downloadUri != null) {
                    String filename = image.getImgFullName();
                    downloadFullImage(image, filename, downloadUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentMissionId != null && !currentMissionId.isEmpty()) {
            try {
                images = (ArrayList<Image>) imageDao.getPendingDownloadAndSendFullImagesMissionId(currentMissionId);
                for (Image image : images) {
                    String address = getDownloadAddress(image);
                    String downloadUri = getAircraftImageFullUrl(image, address);

                    if (downloadUri != null) {
                        String filename = image.getImgFullName();
                        downloadFullImage(image, filename, downloadUri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                images = (ArrayList<Image>) imageDao.getPendingDownloadRemoteImagesMissionId(currentMissionId);

                for (Image image : images) {
                    String address = getDownloadAddress(image);

                    // Remote images fetch the full image once their full name is known. Until
                    // then, they fetch the thumbnail.
                    if (image.getImgFullName() != null) {
                        String downloadUri = getRemoteImageFullUrl(image, address);
                        String filename = image.getImgFullName();

                        if (downloadUri != null) {
                            downloadFullImage(image, filename, downloadUri);
                        }
                    }
                    else {
                        String downloadUri = getRemoteThumbUrl(image, address);
                        String filename = image.getThumbName();

                        if (downloadUri != null) {
                            downloadThumbImage(image, filename, downloadUri);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            images = (ArrayList<Image>) imageDao.getPendingDownloadAndSendFullImagesMissionButNotId(currentMissionId);
            for (Image image : images) {
                String address = getDownloadAddress(image);
                String downloadUri = getAircraftImageFullUrl(image, address);

                if (downloadUri != null) {
                    String filename = image.getImgFullName();
                    downloadFullImage(image, filename, downloadUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the current mission's pending sends first, then those of every other mission. Each
     * image is sent on the stream for its own missionId, not the current mission's.
     */
    public void scheduleImageUploads() {
        Mission mission = getCurrentMission();
        String currentMissionId = mission != null ? mission.missionName : "";

        ImageDao imageDao = AppDatabase.getInstance().imageDao();

        ArrayList<Image> images;

        if (currentMissionId != null && !currentMissionId.isEmpty()) {
            try {
                images = (ArrayList<Image>) imageDao.getPendingSendImagesMissionId(currentMissionId);
                for (Image image : images) {
                    String missionId = image.getMissionId();
                    scheduleImageUpload(image, missionId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            images = (ArrayList<Image>) imageDao.getPendingSendImagesAnyMissionButNotId(currentMissionId);
            for (Image image : images) {
                String missionId = image.getMissionId();
                scheduleImageUpload(image, missionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each image goes through two stages. The thumbnail is sent first, unless it is ignored. Once
     * it is sent or ignored, the full image is sent if it is not yet sent and exists on disk as a
     * regular file.
     */
    private void scheduleImageUpload(
        Image image,
        String missionId
    ) {
        if (image.isIgnoreThumb() || image.isSentThumb()) {
            if (!image.isSentImgFull()) {
                String filepath = getFileFull(image);
                if (filepath != null) {
                    File file = new File(filepath);

                    if (file.exists()) {
                        if (!file.isDirectory()) {
                            String mime = "image/jpeg";
                            sendFullImage(image, mime, file, missionId);
                        }
                    }
                }
            }
        } else {
            String filepath = getFileThumb(image);
            if (filepath != null) {
                File file = new File(filepath);
                if (!file.isDirectory()) {
                    String mime = "image/jpeg";
                    sendThumbImage(image, mime, file, missionId);
                }
            }
        }
    }

    /**
     * No-op hooks that subclasses can override to track progress. Each is called with true before
     * the work and with false from a finally block. Downloads pass the image name, and streaming
     * passes the full flyer path.
     */
    protected void setDownloadingImage(String filename, boolean downloading) {
    }

    protected void setStreamingImage(String filename, boolean streaming) {
    }

    /**
     * Root for all local image paths. getFileName rejects any path that resolves outside it.
     */
    protected abstract File getImagesDir();

    /**
     * A null address makes every URL builder return null, so the image is not downloaded.
     */
    protected abstract String getDownloadAddress(Image image);

    /**
     * A null stream makes both send methods skip the image for this pass.
     */
    protected abstract UUID getUploadStream(String missionId, Image image, boolean isThumb);

    /**
     * A null mission is treated as no current mission, with the mission id "".
     */
    protected abstract Mission getCurrentMission();
}
