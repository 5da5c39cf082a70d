/*
 * Holds an incoming broadcast request: the camera, the sender and a flag for checking settings.
 */
package com.zaldania.aeryonconnect.managers.events;

import com.zaldania.aeryonconnect.managers.entities.Camera;

public class IncomingBroadcastRequestEvent {
    private final Camera camera;
    private final boolean checkSettings;
    private final String sender;

    /**
     * The parameters run camera, sender, flag, which is not the field order, so positional calls
     * must follow this signature.
     */
    public IncomingBroadcastRequestEvent(Camera camera, String sender, boolean checkSettings) {
        this.camera = camera;
        this.checkSettings = checkSettings;
        this.sender = sender;
    }

    public Camera getCamera() {
        return camera;
    }

    public String getSender() {
        return sender;
    }

    public boolean isCheckSettings() {
        return checkSettings;
    }
}
