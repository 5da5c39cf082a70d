/*
 * Records a broadcast change for a camera, with the sender, the broadcast response and a flag that
 * marks automatic changes.
 */
package com.zaldania.aeryonconnect.managers.events.broadcast;

import com.zaldania.aeryonconnect.managers.BroadcastResponse;
import com.zaldania.aeryonconnect.managers.entities.Camera;

public class BroadcastChangedEvent {
    private final Camera camera;
    private final boolean isAutomatic;
    private final BroadcastResponse res;
    private final String sender;

    /**
     * All four values are stored as passed, and none is checked for null.
     */
    public BroadcastChangedEvent(Camera camera, boolean isAutomatic, BroadcastResponse res, String sender) {
        this.camera = camera;
        this.isAutomatic = isAutomatic;
        this.res = res;
        this.sender = sender;
    }

    public Camera getCamera() {
        return camera;
    }

    public String getSender() {
        return sender;
    }

    public BroadcastResponse getRes() {
        return res;
    }

    public boolean isAutomatic() {
        return isAutomatic;
    }
}
