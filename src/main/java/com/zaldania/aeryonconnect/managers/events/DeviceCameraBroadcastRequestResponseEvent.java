/*
 * Has the same two fields as the aircraft-camera response event, userdata and a broadcast
 * response; only the type tells a device-camera response apart.
 */
package com.zaldania.aeryonconnect.managers.events;

import com.zaldania.aeryonconnect.managers.BroadcastResponse;

public class DeviceCameraBroadcastRequestResponseEvent {
    private final Object userdata;
    private final BroadcastResponse res;

    public DeviceCameraBroadcastRequestResponseEvent(Object userdata, BroadcastResponse res) {
        this.userdata = userdata;
        this.res = res;
    }

    public BroadcastResponse getRes() {
        return res;
    }

    public Object getUserdata() {
        return userdata;
    }
}
