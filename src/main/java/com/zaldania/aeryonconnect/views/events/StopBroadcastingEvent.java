package com.zaldania.aeryonconnect.views.events;

/**
 * Event to stop broadcasting our view
 */
public class StopBroadcastingEvent {
}
