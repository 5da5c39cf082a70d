/*
 * Gives the UI control of aircraft camera display and broadcast by forwarding every call to the
 * DisplayBroadcastManager singleton, with a Camera to pick the stream and a Surface to render on.
 * The constructor binds the inherited player properties to the manager's RTSP player info, so
 * observers see that player's name, uri and display or broadcast flags.
 */
package com.zaldania.aeryonconnect.viewmodels;

import android.view.Surface;

import com.zaldania.aeryonconnect.managers.DisplayBroadcastManager;
import com.zaldania.aeryonconnect.managers.entities.Camera;

public class AircraftCameraDisplayBroadcastViewModel extends DisplayBroadcastViewModel {

    public AircraftCameraDisplayBroadcastViewModel() {
        initPlayerInfoProps(DisplayBroadcastManager.getInstance().rtspPlayerInfo);
    }

    public void switchPlayerUrl(Camera camera) {
        DisplayBroadcastManager.getInstance().switchPlayerUrl(camera);
    }

    public void startOrSwitchDisplay(Camera camera, Surface surface) {
        DisplayBroadcastManager.getInstance().startOrSwitchDisplay(camera, surface);
    }

    public void updateDisplaySurface(Surface surface) {
        DisplayBroadcastManager.getInstance().updateCameraDisplaySurface(surface);
    }

    public void startOrSwitchBroadcast(Camera camera, Object context) {
        DisplayBroadcastManager.getInstance().startOrSwitchBroadcast(camera, context);
    }

    public void stopDisplay() {
        DisplayBroadcastManager.getInstance().stopAircraftCameraDisplay();
    }

    public void stopBroadcast() {
        DisplayBroadcastManager.getInstance().stopAircraftCameraBroadcast();
    }

    /**
     * Tests one given uri, while isDisplayingAnyUrl and isBroadcastingAnyUrl ask whether any
     * stream is active at all.
     */
    public boolean isDisplaying(String uri) {
        return DisplayBroadcastManager.getInstance().isDisplaying(uri);
    }

    public boolean isDisplayingAnyUrl() { return DisplayBroadcastManager.getInstance().isDisplayingAnyUrl(); }

    public boolean isBroadcasting(String uri) {
        return DisplayBroadcastManager.getInstance().isBroadcasting(uri);
    }

    public boolean isBroadcastingAnyUrl() { return DisplayBroadcastManager.getInstance().isBroadcastingAnyUrl(); }
}
