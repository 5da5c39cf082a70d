package com.zaldania.aeryonconnect.views.events;

/**
 * Event to add all devices
 */
public class AddAllDevicesEvent {
}
