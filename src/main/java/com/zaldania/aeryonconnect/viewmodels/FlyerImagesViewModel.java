/*
 * Supplies the images of one source for a chosen camera, passing the camera name through
 * CameraUtils correction before each ImageManager query. getImages builds a MediatorLiveData on
 * its first call that mirrors the current query's LiveData. setCameraName swaps that inner source,
 * so observers keep the same LiveData object. The list shown so far is flagged as seen when the
 * camera changes and when the view model is cleared.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.datamodel.database.entities.Image;
import com.zaldania.aeryonconnect.managers.ImageManager;
import com.zaldania.aeryonconnect.managers.utils.CameraUtils;

import java.util.List;

public class FlyerImagesViewModel extends ViewModel
{
    private String mCameraName; // Corrected through CameraUtils before querying images
    private final String mSourceName;
    private MediatorLiveData<List<Image>> mImages;
    private LiveData<List<Image>> mImagesSource; // Source List of Images

    public FlyerImagesViewModel(String sourceName, String cameraName)
    {
        mSourceName = sourceName;
        mCameraName = cameraName;
    }

    public void setCameraName(String cameraName)
    {
        mCameraName = cameraName;
        // Before getImages has run there is no mediator to update, and the new name is simply used
        // when the mediator is first built.
        if (mImages != null)
        {
            List<Image> imageList = mImages.getValue();
            // The list from the previous camera is flagged as seen before it is replaced.
            flagAsSeenAsync(imageList);
            // Removing the old query leaves the new camera's query as the mediator's only feed.
            if (mImagesSource != null) mImages.removeSource(mImagesSource);
            mImagesSource = ImageManager.getImages(mSourceName, CameraUtils.getCorrectedCameraName(mCameraName));
            mImages.postValue(mImagesSource.getValue());
            mImages.addSource(mImagesSource, images -> mImages.setValue(images));


        }
    }

    public LiveData<List<Image>> getImages()
    {
        if (mImages == null)
        {
            mImages = new MediatorLiveData<>();
            mImagesSource = ImageManager.getImages(mSourceName, CameraUtils.getCorrectedCameraName(mCameraName));
            mImages.postValue(mImagesSource.getValue());
            mImages.addSource(mImagesSource, images -> mImages.setValue(images));
        }
        return mImages;
    }

    /**
     * Returns the raw query LiveData, leaving the mediator and the seen flags untouched.
     */
    public LiveData<List<Image>> getImages(String cameraName)
    {
        return ImageManager.getImages(mSourceName, CameraUtils.getCorrectedCameraName(cameraName));
    }

    @Override
    protected void onCleared()
    {
        if (mImages != null) flagAsSeen(mImages.getValue());
        super.onCleared();
    }

    public void flagAsSeen(List<Image> imageList)
    {
        flagAsSeenAsync(imageList);
    }

    private void flagAsSeenAsync(List<Image> imageList)
    {
        ImageManager.flagAsSeenAsync(imageList);
    }

}
