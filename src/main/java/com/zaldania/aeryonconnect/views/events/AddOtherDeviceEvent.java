/*
 * Event carrying a device name and URL, both set once in the constructor.
 */
package com.zaldania.aeryonconnect.views.events;

/**
 * Event to add another device
 *
 */
public class AddOtherDeviceEvent {

    public final String deviceName;
    public final String deviceURL;

    public AddOtherDeviceEvent(String name, String url) {
        deviceName = name;
        deviceURL = url;
    }

}
