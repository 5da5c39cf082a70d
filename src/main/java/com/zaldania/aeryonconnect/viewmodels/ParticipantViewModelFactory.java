/*
 * Builds ParticipantViewModel for ViewModelProvider whatever class is requested, so the unchecked
 * cast holds only when the caller asks for ParticipantViewModel.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ParticipantViewModelFactory implements ViewModelProvider.Factory {
    //region OVERRIDE METHODS
    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new ParticipantViewModel();
    }
    //endregion
}
