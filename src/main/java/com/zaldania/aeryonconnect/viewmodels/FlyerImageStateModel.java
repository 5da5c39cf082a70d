/*
 * Tracks two things for one image and exposes them as LiveData: whether its full flyer image is
 * streaming, and whether the full image has been fetched. The constructor registers two listeners
 * with the SourceStreamManager singleton, and each reacts only to events whose path equals this
 * image's full flyer path. clear() removes both listeners again, so it has to be called when the
 * model is discarded. File and download URI lookups are passed straight to the same singleton.
 */
package com.zaldania.aeryonconnect.viewmodels;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.managers.SourceStreamManager;

import java.io.File;

public class FlyerImageStateModel {
    private final Image mImage;
    private MutableLiveData<Boolean> mImageStreaming;
    private MutableLiveData<Boolean> mFullImageFetched;
    private SourceStreamManager.ImageStreamingListener mImageStreamingListener;
    private SourceStreamManager.ImageFetchListener mImageFetchListener;

    public FlyerImageStateModel(Image image) {
        mImage = image;

        SourceStreamManager sourceStreamManager = SourceStreamManager.getInstance();
        mImageStreaming = new MutableLiveData<>();
        // Starts false and changes only when a streaming event for this image arrives.
        mImageStreaming.setValue(false);
        mFullImageFetched = new MutableLiveData<>();
        // Seeded from the manager so that a full image already on hand shows as fetched before any
        // fetch event arrives.
        mFullImageFetched.setValue(sourceStreamManager.hasFullImage(mImage));
        // Events for every image reach this listener, and the path comparison drops all but this
        // image's. postValue lets the event come from any thread.
        mImageStreamingListener = (imagePath, streaming) -> {
            if (imagePath.equals(mImage.getImgFullFlyerPath())) {
                mImageStreaming.postValue(streaming);
            }
        };
        // The fetch callback does not assume success. It asks the manager again whether the full
        // image is present and posts that answer.
        mImageFetchListener = (imagePath) -> {
            if (imagePath.equals(mImage.getImgFullFlyerPath())) {
                SourceStreamManager sStream = SourceStreamManager.getInstance();
                mFullImageFetched.postValue(sStream.hasFullImage(mImage));
            }
        };
        sourceStreamManager.addImageStreamingListener(mImageStreamingListener);
        sourceStreamManager.addImageFetchListener(mImageFetchListener);
    }

    /**
     * Without this the singleton manager keeps referencing both listeners, and through them this
     * model's LiveData.
     */
    public void clear() {
        SourceStreamManager sourceStreamManager = SourceStreamManager.getInstance();
        sourceStreamManager.removeImageStreamingListener(mImageStreamingListener);
        sourceStreamManager.removeImageFetchListener(mImageFetchListener);
    }

    public LiveData<Boolean> getImageStreaming() {
        return mImageStreaming;
    }

    public LiveData<Boolean> getFullImageFetched() {
        return mFullImageFetched;
    }

    /**
     * Posted rather than set, so a later fetch event can still overwrite this value.
     */
    public void setFullImageFetched(boolean fetched) {
        mFullImageFetched.postValue(fetched);
    }

    public File getFileThumb() {
        return SourceStreamManager.getInstance().getFileThumb(mImage);
    }

    public Uri getDownloadUriThumb() {
        return SourceStreamManager.getInstance().getDownloadUriThumb(mImage);
    }

    public File getFileFull() {
        return SourceStreamManager.getInstance().getFileFull(mImage);
    }

    public Uri getDownloadUriFull() {
        return SourceStreamManager.getInstance().getDownloadUriFull(mImage);
    }

    public void fromCache(File file, boolean isThumb) {
        SourceStreamManager.getInstance().fromCache(file, mImage, isThumb);
    }
}
