/*
 * A single private EventBus instance that carries permission-recheck events, separate from the
 * library's default bus.
 */
package com.zaldania.location;

import org.greenrobot.eventbus.EventBus;

public class LocationManagerEventBus extends EventBus {
    private static final LocationManagerEventBus INSTANCE = new LocationManagerEventBus();

    private LocationManagerEventBus() {
        super();
    }

    public static LocationManagerEventBus getInstance() {
        return INSTANCE;
    }
}
