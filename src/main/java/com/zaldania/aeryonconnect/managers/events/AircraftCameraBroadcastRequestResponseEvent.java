/*
 * Pairs a broadcast response with a caller-supplied userdata object and returns both unchanged, so
 * a receiver can tie the response back to its own context.
 */
package com.zaldania.aeryonconnect.managers.events;

import com.zaldania.aeryonconnect.managers.BroadcastResponse;

public class AircraftCameraBroadcastRequestResponseEvent {
    private final Object userdata;
    private final BroadcastResponse res;

    public AircraftCameraBroadcastRequestResponseEvent(Object userdata, BroadcastResponse res) {
        this.userdata = userdata;
        this.res = res;
    }

    public Object getUserdata() {
        return userdata;
    }

    public BroadcastResponse getRes() {
        return res;
    }
}
