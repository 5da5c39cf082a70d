/*
 * Exposes a group of PreferencesManager settings as public FCVMProperty fields of an FCViewModel.
 * They cover streaming, the permission-seen flags, bitrate and custom bitrate JSON, its unlock
 * flag, camera request, night mode, ADS bitrate display and the first-run flag. Each property is
 * built once in the constructor from this view model and the preference of the same name, so
 * screens read and change settings through these fields rather than through the manager.
 */
package com.zaldania.aeryonconnect.viewmodels;

import com.zaldania.aeryonconnect.managers.PreferencesManager;

public class SettingsViewModel extends FCViewModel {

    //region MEMBER VARIABLES
    public FCVMProperty<Boolean> streamingEnabled;
    public FCVMProperty<Boolean> seenInitialStoragePermission;

    public FCVMProperty<Boolean> seenCameraStreamPermission;
    public FCVMProperty<Boolean> seenInitialLocationPermission;
    public FCVMProperty<String>  bitrateSetting;

    public FCVMProperty<String> customBitrateJson;

    public FCVMProperty<Boolean> customBitrateUnlocked;

    public FCVMProperty<String> cameraRequestSetting;
    public FCVMProperty<Boolean> nightModeThemeEnabled;
    public FCVMProperty<Boolean> showADSBitrate;
    public FCVMProperty<Boolean> firstTime;
    //endregion

    //region CONTRUCTOR
    public SettingsViewModel() {
        // Every field wraps the matching property of the PreferencesManager singleton and receives
        // this view model as its first argument.
        PreferencesManager preferencesManager = PreferencesManager.getInstance();

        streamingEnabled = new FCVMProperty<>(this, preferencesManager.streamingEnabled);
        seenInitialStoragePermission = new FCVMProperty<>(this, preferencesManager.seenInitialStoragePermission);
        seenCameraStreamPermission = new FCVMProperty<>(this, preferencesManager.seenCameraStreamPermission);
        seenInitialLocationPermission = new FCVMProperty<>(this, preferencesManager.seenInitialLocationPermission);
        bitrateSetting = new FCVMProperty<>(this, preferencesManager.bitrateSetting);

        customBitrateJson = new FCVMProperty<>(this, preferencesManager.customBitrateJson);
        customBitrateUnlocked = new FCVMProperty<>(this, preferencesManager.customBitrateUnlocked);

        cameraRequestSetting = new FCVMProperty<>(this, preferencesManager.cameraRequestSetting);

        nightModeThemeEnabled = new FCVMProperty<>(this, preferencesManager.nightModeThemeEnabled);
        showADSBitrate = new FCVMProperty<>(this, preferencesManager.showADSBitrate);
        firstTime = new FCVMProperty<>(this, preferencesManager.firstTime);
    }
    //endregion
}
