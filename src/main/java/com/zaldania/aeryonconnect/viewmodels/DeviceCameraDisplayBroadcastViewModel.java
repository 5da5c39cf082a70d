/*
 * Controls the device's own camera display and broadcast by forwarding each call to the
 * DisplayBroadcastManager singleton. The constructor binds the inherited player properties to the
 * manager's device-camera player info, so observers follow that player's state. Orientation values
 * are passed through unchanged, and display and broadcast orientations are set separately.
 */
package com.zaldania.aeryonconnect.viewmodels;

import android.view.Surface;

import com.zaldania.aeryonconnect.managers.DisplayBroadcastManager;

public class DeviceCameraDisplayBroadcastViewModel extends DisplayBroadcastViewModel {

    @Override
    protected void onCleared() {
        // should call the parent virtual onCleared in all overrides.
        super.onCleared();
    }

    public DeviceCameraDisplayBroadcastViewModel() {
        initPlayerInfoProps(DisplayBroadcastManager.getInstance().deviceCameraPlayerInfo);
    }

    public void startDisplay(Surface surface) {
        DisplayBroadcastManager.getInstance().startDeviceCameraDisplay(surface);
    }

    public void setDisplayOrientation(int orientation) {
        DisplayBroadcastManager.getInstance().setDeviceCameraDisplayOrientation(orientation);
    }

    public void setBroadcastOrientation(int orientation) {
        DisplayBroadcastManager.getInstance().setDeviceCameraBroadcastOrientation(orientation);
    }

    public void startDeviceCameraBroadcast(int orientation, Object context) {
        DisplayBroadcastManager.getInstance().startDeviceCameraBroadcast(orientation, context);
    }

    public void stopDisplay() {
        DisplayBroadcastManager.getInstance().stopDeviceCameraDisplay();
    }

    public void stopBroadcast() {
        DisplayBroadcastManager.getInstance().stopDeviceCameraBroadcast();
    }

    /**
     * Unlike the aircraft camera model, these checks take no uri and ask the manager about the
     * device camera alone.
     */
    public boolean isDisplaying() {
        return DisplayBroadcastManager.getInstance().isDeviceCameraDisplaying();
    }

    public boolean isBroadcasting() {
        return DisplayBroadcastManager.getInstance().isDeviceCameraBroadcasting();
    }
}
