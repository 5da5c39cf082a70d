/*
 * Exposes the current user and that user's avatar, both taken from SourceStreamManager's users
 * repository, as LiveData. Each getter creates its LiveData on first use, seeds it with the
 * repository property's current value and then registers a listener that posts later changes.
 * onCleared removes both listeners. The listener fields are declared below the getters but are set
 * when the instance is built, before any getter can run.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.SourceStreamManager;
import com.zaldania.aeryonconnect.managers.entities.User;
import com.zaldania.aeryonconnect.managers.entities.UserAvatar;
import com.fc.properties.observable.ValueChangeListener;

public class UserViewModel extends ViewModel {

    private MutableLiveData<User> mUser;
    private MutableLiveData<UserAvatar> mUserAvatar;

    public LiveData<User> getUser() {
        if(mUser == null) {
            mUser = new MutableLiveData<>();

            SourceStreamManager smm = SourceStreamManager.getInstance();

            // setValue is synchronous, so the first getUser call must be made on the main thread.
            mUser.setValue(smm.getUsersRepository().currentUser.getValue());
            smm.getUsersRepository().currentUser.addValueChangeListener(mUserChangeListener);
        }

        return mUser;
    }

    public LiveData<UserAvatar> getUserAvatar() {
        if(mUserAvatar == null) {
            mUserAvatar = new MutableLiveData<>();

            SourceStreamManager smm = SourceStreamManager.getInstance();

            // As with getUser, the first getUserAvatar call must be on the main thread for this
            // setValue.
            mUserAvatar.setValue(smm.getUsersRepository().currentUserAvatar.getValue());
            smm.getUsersRepository().currentUserAvatar.addValueChangeListener(mUserAvatarChangeListener);
        }

        return mUserAvatar;
    }

    //region VALUE CHANGE LISTENERS
    private ValueChangeListener<User> mUserChangeListener = new ValueChangeListener<User>() {
        @Override
        public void valueChanged() {
            // postValue lets the repository report a changed user from any thread.
            mUser.postValue(newValue);
        }
    };
    private ValueChangeListener<UserAvatar> mUserAvatarChangeListener = new ValueChangeListener<UserAvatar>() {
        @Override
        public void valueChanged() {
            mUserAvatar.postValue(newValue);
        }
    };
    //endregion

    //region OVERRIDE METHODS

    @Override
    protected void onCleared() {
        SourceStreamManager smm = SourceStreamManager.getInstance();

        // Both listeners are removed from the repository, which outlives this view model, so it no
        // longer refers to it.
        smm.getUsersRepository().currentUser.removeValueChangeListener(mUserChangeListener);
        smm.getUsersRepository().currentUserAvatar.removeValueChangeListener(mUserAvatarChangeListener);
    }

    //endregion
}
