package com.zaldania.aeryonconnect.views.events;

import androidx.annotation.NonNull;

/**
 * Event to notify others in the same activity/fragment to switch device
 *
 */
public class SwitchDeviceEvent {

    private final CharSequence name;

    /**
     * Must not be null, and it is kept as given, so a mutable CharSequence can still change after
     * posting.
     */
    public SwitchDeviceEvent(@NonNull CharSequence name) {
        this.name = name;
    }

    public CharSequence getName() {
        return name;
    }
}
