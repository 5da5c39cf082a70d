/*
 * Carries no data; the event type alone is the whole message.
 */
package com.zaldania.aeryonconnect.managers.events;

public class LocalDevicesAddedToMissionEvent {
}
