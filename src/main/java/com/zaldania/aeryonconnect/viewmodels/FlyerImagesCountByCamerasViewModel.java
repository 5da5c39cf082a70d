/*
 * Exposes image-count queries from the app database's image DAO as LiveData. The queries filter by
 * source name, by source name and mission id, or by camera name and source name. Nothing is cached
 * here, so each call goes to the DAO again.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.datamodel.database.AppDatabase;
import com.zaldania.aeryonconnect.datamodel.database.querieresults.ImageCount;

import java.util.List;

public class FlyerImagesCountByCamerasViewModel extends ViewModel
{
    public LiveData<List<ImageCount>> getImageCountsSource(String sourceName)
    {
        return AppDatabase.getInstance().imageDao().getImagesCountForSourceName(sourceName);
    }

    public LiveData<List<ImageCount>> getImageCountsSourceMission(String sourceName, String missionId)
    {
        return AppDatabase.getInstance().imageDao().getImagesCountForSourceNameAndMissionId(sourceName, missionId);
    }

    /**
     * The camera name comes first here, unlike the source-first order of the other two methods.
     */
    public LiveData<List<ImageCount>> getImageCountsCameraSource(String cameraName, String sourceName)
    {
        return AppDatabase.getInstance().imageDao().getImagesCountWithCameraNameForSourceName(cameraName, sourceName);
    }
}
