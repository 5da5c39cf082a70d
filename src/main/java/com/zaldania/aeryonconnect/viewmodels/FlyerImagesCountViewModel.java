/*
 * Holds image counts for every source across any camera name. The DAO query runs once in the
 * constructor, so each getImageCounts call returns that same LiveData.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.datamodel.database.AppDatabase;
import com.zaldania.aeryonconnect.datamodel.database.querieresults.ImageCount;

import java.util.List;

public class FlyerImagesCountViewModel extends ViewModel
{
    private LiveData<List<ImageCount>> mImageCounts;

    public FlyerImagesCountViewModel()
    {
        mImageCounts = AppDatabase.getInstance().imageDao().getImagesCountWithAnyCameraNameForSources();
    }

    public LiveData<List<ImageCount>> getImageCounts()
    {
        return mImageCounts;
    }
}
