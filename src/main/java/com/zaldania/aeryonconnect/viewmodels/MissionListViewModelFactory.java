package com.zaldania.aeryonconnect.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * A ViewModelProvider factory that builds MissionListViewModel instances from a lazily created
 * static singleton.
 */
public class MissionListViewModelFactory implements ViewModelProvider.Factory {
    private static MissionListViewModelFactory sInstance;

    public static MissionListViewModelFactory getInstance() {
        if (sInstance == null) {
            sInstance = new MissionListViewModelFactory();
        }

        return sInstance;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored, so callers must only ask this factory for MissionListViewModel,
        // or the unchecked cast fails at their side.
        return (T)new MissionListViewModel();
    }
}
