/*
 * Carries the token, camera and sender of an accepted prompt. BroadcastPromptEvent uses its own
 * instance as its token, so this event can carry that same reference to show which prompt was
 * answered.
 */
package com.zaldania.aeryonconnect.managers.events.broadcast.request;

import com.zaldania.aeryonconnect.managers.entities.Camera;

//an emitted event indicating that a user accepted a broadcast prompt
public class BroadcastAcceptEvent {
    private final Object token;
    private final Camera camera;
    private final String sender;

    public BroadcastAcceptEvent(Object token, Camera camera, String sender) {
        this.token = token;
        this.camera = camera;
        this.sender = sender;
    }

    public Object getToken() {
        return token;
    }

    public Camera getCamera() {
        return camera;
    }

    public String getSender() {
        return sender;
    }
}
