/*
 * Drives the login and logout flow for the UI on top of AdsApiManager, which supplies the auth
 * client and OIDC config. Callers pair onLoginStart with onLoginDone or onLoginLogoutFailure, and
 * onLogoutStart with onLogoutDone. Each step calls the manager and then posts a flag telling
 * whether a login or logout is under way. The ADS API path is exposed through a lazily created
 * LiveData fed by a listener that onCleared removes.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.AdsApiManager;
import com.fc.properties.observable.ValueChangeListener;
import com.okta.oidc.OIDCConfig;
import com.okta.oidc.clients.web.WebAuthClient;

public class AuthViewModel extends ViewModel  {

    private MutableLiveData<Boolean> mLoginReady;
    private MutableLiveData<Boolean> mLoginStart;
    private MutableLiveData<Boolean> mLogoutStart;

    private MutableLiveData<String> mUrl;

    private ValueChangeListener<String> mUrlChangeListener;

    public AuthViewModel() {
        super();

        mLoginReady = new MutableLiveData<>();
        mLoginStart = new MutableLiveData<>();
        // Both start flags are seeded with false so getLoginStart and getLogoutStart can unbox
        // them without meeting a null.
        mLoginStart.setValue(false);
        mLogoutStart = new MutableLiveData<>();
        mLogoutStart.setValue(false);

        mUrlChangeListener = new ValueChangeListener<String>() {
            @Override
            public void valueChanged() {
                mUrl.postValue(newValue);
            }
        };

        setLoginReady(true);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        AdsApiManager.getInstance().adsApiPath.removeValueChangeListener(mUrlChangeListener);
    }

    public LiveData<Boolean> getLoginReady() {
        return mLoginReady;
    }

    public void setLoginReady(boolean ready) {
        // Posts only on a change. The value stays null until the first post is delivered, so the
        // constructor's call always posts true, while a later setLoginReady(true) after delivery
        // posts nothing.
        if (mLoginReady.getValue() == null || mLoginReady.getValue() != ready) {
            mLoginReady.postValue(ready);
        }
    }

    public WebAuthClient getAuthClient() {
        return AdsApiManager.getInstance().getAuthClient();
    }

    public OIDCConfig getOIDCConfig() {
        return AdsApiManager.getInstance().getOIDCConfig();
    }

    public WebAuthClient onLoginStart(boolean hideDialog) {
        WebAuthClient client = AdsApiManager.getInstance().onLoginStart(hideDialog);
        mLoginStart.postValue(true);
        return client;
    }

    public  void onLoginDone() {
        AdsApiManager.getInstance().onLoginDone();
        mLoginStart.postValue(false);
    }

    public  void onLoginLogoutFailure() {
        AdsApiManager.getInstance().onLoginLogoutFailure();
        mLoginStart.postValue(false);
    }

    public WebAuthClient onLogoutStart(boolean hideDialog) {
        WebAuthClient client = AdsApiManager.getInstance().onLogoutStart(hideDialog);
        mLogoutStart.postValue(true);
        return client;
    }

    public  void onLogoutDone() {
        AdsApiManager.getInstance().onLogoutDone();
        mLogoutStart.postValue(false);
    }

    /**
     * Reads the current value, which reflects a postValue only after the main thread has delivered
     * it, so right after onLoginStart this may still return false.
     */
    public boolean getLoginStart() {
        return mLoginStart.getValue();
    }

    public boolean getLogoutStart() {
        return mLogoutStart.getValue();
    }

    public LiveData<String> getUrl() {
        if (mUrl == null) {
            mUrl = new MutableLiveData<>();
            loadUrl();
        }
        return mUrl;
    }

    private void loadUrl() {
        AdsApiManager manager = AdsApiManager.getInstance();
        manager.adsApiPath.addValueChangeListener(mUrlChangeListener);
        mUrl.setValue(manager.adsApiPath.getValue());
    }

}
