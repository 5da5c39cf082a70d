/*
 * A mutable holder for one flag, false until setEnabled(true), because a boolean field starts as
 * false.
 */
package com.zaldania.aeryonconnect.managers.events;

/**
 * Whether the phone camera is being broadcast.
 */
public class BroadcastingDeviceVideoEvent {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
