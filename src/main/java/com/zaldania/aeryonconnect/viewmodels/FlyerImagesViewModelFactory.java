/*
 * Creates FlyerImagesViewModel instances with a source name and camera name, which the default
 * no-argument factory cannot supply.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FlyerImagesViewModelFactory extends ViewModelProvider.NewInstanceFactory
{
    private final String mSourceName;
    private final String mCameraName;

    public FlyerImagesViewModelFactory(String sourceName, String cameraName)
    {
        mSourceName = sourceName;
        mCameraName = cameraName;

    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass)
    {
        //noinspection unchecked
        FlyerImagesViewModel flyerImagesViewModel = new FlyerImagesViewModel(mSourceName, mCameraName);
        // modelClass is not consulted: a FlyerImagesViewModel is returned whatever class is
        // requested, through an unchecked cast.
        return (T) flyerImagesViewModel;
    }
}
