/*
 * Records that a broadcast for a camera from a sender was ignored, with a flag for automatic
 * cases; unlike the changed event it holds no response.
 */
package com.zaldania.aeryonconnect.managers.events.broadcast;

import com.zaldania.aeryonconnect.managers.entities.Camera;

public class BroadcastIgnoredEvent {
    private final Camera camera;
    private final boolean isAutomatic;
    private final String sender;

    public BroadcastIgnoredEvent(Camera camera, boolean isAutomatic, String sender) {
        this.camera = camera;
        this.isAutomatic = isAutomatic;
        this.sender = sender;
    }

    public Camera getCamera() {
        return camera;
    }

    public String getSender() {
        return sender;
    }

    public boolean isAutomatic() {
        return isAutomatic;
    }
}
