/*
 * Describes a broadcast prompt to show for a camera and sender, with a stored time value and a
 * fixed duration.
 */
package com.zaldania.aeryonconnect.managers.events.broadcast.request;

import com.zaldania.aeryonconnect.managers.entities.Camera;

//an emitted event indicating that we should show a prompt to the user
public class BroadcastPromptEvent {
    /**
     * The token is the event instance itself, so every prompt's token is distinct and equals only
     * itself by identity.
     */
    private final Object token = this;
    private final Camera camera;
    private final long time;
    private final String sender;

    public BroadcastPromptEvent(Camera camera, long time, String sender) {
        this.camera = camera;
        this.time = time;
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

    public long getTime() {
        return time;
    }
    /**
     * Returns the same constant for every prompt, independent of the stored time.
     */
    public long getDuration() {
        return 10000L;
    }
}
