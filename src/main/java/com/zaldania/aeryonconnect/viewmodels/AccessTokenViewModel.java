/*
 * Mirrors the access-token state, the token string and a logged-in flag from the AdsApiManager
 * singleton into LiveData for the UI. Each getter creates its LiveData on first call, registers a
 * listener on the matching manager property and seeds the LiveData with the property's current
 * value. Later changes arrive through the listeners. getLoggedIn shares the state setup, because
 * the state listener is what refreshes the logged-in flag, and onCleared detaches both listeners
 * from the manager.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.AdsApiManager;
import com.fc.properties.observable.ValueChangeListener;

public class AccessTokenViewModel extends ViewModel  {

    private MutableLiveData<Integer> mAccessTokenState;
    private MutableLiveData<String> mAccessToken;
    private MutableLiveData<Boolean> mLoggedIn;

    /**
     * Fires on each token-state change and re-reads isLoggedIn, so mLoggedIn only updates when the
     * state does. postValue hands both values to the main thread, whichever thread the manager
     * notifies on.
     */
    private ValueChangeListener<Integer> mAccessTokenStateListener =
            new ValueChangeListener<Integer>() {
                @Override
                public void valueChanged() {
                    mAccessTokenState.postValue(newValue);
                    mLoggedIn.postValue(AdsApiManager.getInstance().isLoggedIn());
                }
            };

    private ValueChangeListener<String> mAccessTokenChangeListener =
            new ValueChangeListener<String>() {
                @Override
                public void valueChanged() {
                    mAccessToken.postValue(newValue);
                }
            };
    @Override
    protected void onCleared() {
        AdsApiManager.getInstance().accessTokenState.removeValueChangeListener(mAccessTokenStateListener);
        AdsApiManager.getInstance().accessToken.removeValueChangeListener(mAccessTokenChangeListener);
    }

    public AccessTokenViewModel() {
    }

    public LiveData<Integer> getAccessTokenState() {
        if (mAccessTokenState == null) {
            mAccessTokenState = new MutableLiveData<>();
            mLoggedIn = new MutableLiveData<>();
            loadAccessTokenState();
        }
        return mAccessTokenState;
    }

    public LiveData<Boolean> getLoggedIn() {
        // Ensures mLoggedIn exists and is seeded; without this call it would stay null until
        // getAccessTokenState ran.
        getAccessTokenState();
        return mLoggedIn;
    }

    private void loadAccessTokenState() {
        AdsApiManager manager = AdsApiManager.getInstance();
        // The listener is added before the current value is read, so a change that lands after the
        // read still reaches the LiveData.
        manager.accessTokenState.addValueChangeListener(mAccessTokenStateListener);
        mAccessTokenState.setValue(manager.accessTokenState.getValue());
        mLoggedIn.setValue(manager.isLoggedIn());
    }

    private void loadAccessToken() {
        AdsApiManager manager = AdsApiManager.getInstance();
        manager.accessToken.addValueChangeListener(mAccessTokenChangeListener);
        mAccessToken.setValue(manager.accessToken.getValue());
    }

    public LiveData<String> getAccessToken() {
        if (mAccessToken == null) {
            mAccessToken = new MutableLiveData<>();
            loadAccessToken();
        }
        return mAccessToken;
    }
}
