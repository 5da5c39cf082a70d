package com.zaldania.aeryonconnect.views.events;

/**
 * Event to select devices
 */
public class SelectDevicesEvent {

    /**
     * There is no payload, and this empty constructor is the only one.
     */
    public SelectDevicesEvent() {}
}
