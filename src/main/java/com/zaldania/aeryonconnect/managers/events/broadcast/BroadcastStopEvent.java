package com.zaldania.aeryonconnect.managers.events.broadcast;

/**
 * Has no fields, so all instances are interchangeable for subscribers.
 */
public class BroadcastStopEvent {
    //an emitted event indicating that you should stop broadcasting
}
