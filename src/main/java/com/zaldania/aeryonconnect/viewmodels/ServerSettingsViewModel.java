/*
 * Mirrors three server preferences from PreferencesManager, namely server type, custom server URL
 * and custom server JSON, into LiveData and writes changes back. Each getter creates its LiveData
 * on first use, registers a listener on the matching preference and seeds the current value. Each
 * listener posts the preference's new value. Setters ignore null and write only to the preference,
 * never to the LiveData. onCleared removes all three listeners from the singleton.
 */
package com.zaldania.aeryonconnect.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zaldania.aeryonconnect.managers.PreferencesManager;
import com.fc.properties.observable.ValueChangeListener;

public class ServerSettingsViewModel extends ViewModel {

    //region MEMBER VARIABLES
    private MutableLiveData<String> mServerType;
    private MutableLiveData<String> mCustomServerUrl;
    private MutableLiveData<String> mCustomServerJson;
    //endregion

    //region VALUE CHANGE LISTENERS
    private ValueChangeListener<String> mServerTypeChangeListener = new ValueChangeListener<String>() {
        @Override
        public void valueChanged() {
            // newValue is the changed value that the ValueChangeListener base makes available;
            // postValue accepts changes fired from any thread.
            mServerType.postValue(newValue);
        }
    };
    private ValueChangeListener<String> mCustomServerUrlChangeListener = new ValueChangeListener<String>() {
        @Override
        public void valueChanged() {
            mCustomServerUrl.postValue(newValue);
        }
    };
    private ValueChangeListener<String> mCustomServerJsonChangeListener = new ValueChangeListener<String>() {
        @Override
        public void valueChanged() {
            mCustomServerJson.postValue(newValue);
        }
    };
    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void onCleared() {
        PreferencesManager tmpManager = PreferencesManager.getInstance();
        // The preferences live in a singleton, so removing the listeners stops it from referring
        // to this cleared view model.
        tmpManager.serverType.removeValueChangeListener(mServerTypeChangeListener);
        tmpManager.customServerUrl.removeValueChangeListener(mCustomServerUrlChangeListener);
        tmpManager.customServerJson.removeValueChangeListener(mCustomServerJsonChangeListener);
    }
    //endregion

    //region PUBLIC METHODS

    public void setServerType(String aServerType) {
        if(aServerType != null) {
            // Server type goes through PreferencesManager.setServerType, whereas the URL and JSON
            // setters below write the preference property directly.
            PreferencesManager.getInstance().setServerType(aServerType);
        }
    }

    public LiveData<String> getServerType() {
        // The lazy creation means each preference gets its listener only once, on the first
        // request.
        if(mServerType == null) {
            mServerType = new MutableLiveData<>();
            loadServerType();
        }
        return mServerType;
    }

    public void setCustomServerUrl(String aServerUrl) {
        if(aServerUrl != null) {
            PreferencesManager.getInstance().customServerUrl.setValue(aServerUrl);
        }
    }

    public LiveData<String> getCustomServerUrl() {
        if(mCustomServerUrl == null) {
            mCustomServerUrl = new MutableLiveData<>();
            loadCustomServerUrl();
        }
        return mCustomServerUrl;
    }

    public void setCustomServerJson(String aServerJson) {
        if(aServerJson != null) {
            PreferencesManager.getInstance().customServerJson.setValue(aServerJson);
        }
    }

    public LiveData<String> getCustomServerJson() {
        if(mCustomServerJson == null) {
            mCustomServerJson = new MutableLiveData<>();
            loadCustomServerJson();
        }
        return mCustomServerJson;
    }
    //endregion

    //region PRIVATE METHODS
    private void loadServerType() {
        // The three load methods follow one pattern: register the listener, then seed the LiveData
        // with setValue. The first call to each getter must therefore happen on the main thread.
        PreferencesManager tmpManager = PreferencesManager.getInstance();
        tmpManager.serverType.addValueChangeListener(mServerTypeChangeListener);
        mServerType.setValue(tmpManager.serverType.getValue());
    }

    private void loadCustomServerUrl() {
        PreferencesManager tmpManager = PreferencesManager.getInstance();
        tmpManager.customServerUrl.addValueChangeListener(mCustomServerUrlChangeListener);
        mCustomServerUrl.setValue(tmpManager.customServerUrl.getValue());
    }

    private void loadCustomServerJson() {
        PreferencesManager tmpManager = PreferencesManager.getInstance();
        tmpManager.customServerJson.addValueChangeListener(mCustomServerJsonChangeListener);
        mCustomServerJson.setValue(tmpManager.customServerJson.getValue());
    }
    //endregion
}
