/*
 * Carries the token, camera and sender of a declined prompt. The token is an untyped Object, so a
 * prompt's own instance can be passed back here to mark which prompt was declined.
 */
package com.zaldania.aeryonconnect.managers.events.broadcast.request;

import com.zaldania.aeryonconnect.managers.entities.Camera;

//an emitted event indicating that a user declined a broadcast prompt
public class BroadcastDeclineEvent {
    private final Object token;
    private final Camera camera;
    private final String sender;

    public BroadcastDeclineEvent(Object token, Camera camera, String sender) {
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
