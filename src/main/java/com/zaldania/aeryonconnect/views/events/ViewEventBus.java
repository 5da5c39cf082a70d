package com.zaldania.aeryonconnect.views.events;

import org.greenrobot.eventbus.EventBus;

/**
 * Event bus to relay events between all Views related to zaldania connect
 */
public class ViewEventBus extends EventBus {

    /**
     * This is one shared bus, separate from EventBus.getDefault(), so posts on either never reach
     * the other's subscribers.
     */
    private static final ViewEventBus INSTANCE = new ViewEventBus();

    // Forced to be singleton
    private ViewEventBus() { }

    public static EventBus getInstance() {
        return INSTANCE;
    }
}
