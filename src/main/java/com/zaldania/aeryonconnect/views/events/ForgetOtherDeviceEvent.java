/*
 * Event carrying a device name and URL, both final and set once in the constructor.
 */
package com.zaldania.aeryonconnect.views.events;

/**
 * Event to forget other devices
 *
 */
public class ForgetOtherDeviceEvent {

    public final String deviceName;
    public final String deviceURL;

    public ForgetOtherDeviceEvent(String name, String url) {
        deviceName = name;
        deviceURL = url;
    }

}
