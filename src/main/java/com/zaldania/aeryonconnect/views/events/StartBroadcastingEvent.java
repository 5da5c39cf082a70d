package com.zaldania.aeryonconnect.views.events;

/**
 * Event to start broadcasting our view
 */
public class StartBroadcastingEvent {
}
