package com.zaldania.aeryonconnect.views.events;

/**
 * Event to edit the URL of another device
 *
 */
public class EditOtherDeviceURLEvent {

    public final String deviceName;
    public final String deviceURL;

    /**
     * Argument order is name then URL, the same as AddOtherDeviceEvent.
     */
    public EditOtherDeviceURLEvent(String name, String url) {
        deviceName = name;
        deviceURL = url;
    }

}
