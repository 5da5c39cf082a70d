package com.zaldania.aeryonconnect.managers.events.broadcast;

//an emitted event indicating that receiving devices should time out any broadcast request
public class BroadcastTimeoutEvent {
}
