/*
 * A mutable holder for a video's uri and display name, each with its own setter; nothing in this
 * class keeps the two fields in step.
 */
package com.zaldania.aeryonconnect.managers.events;

/**
 * The aircraft video being broadcast. A null uri and name mean none is.
 */
public class BroadcastingAircraftVideoEvent {
    private String uri;
    private String name;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
