/*
 * Wraps a single marker for an incoming point-of-interest request in a public final field.
 */
package com.zaldania.aeryonconnect.managers.events;

import com.zaldania.aeryonconnect.managers.entities.Marker;

public class IncomingPOIRequestEvent {
    public final Marker marker;

    public IncomingPOIRequestEvent(Marker marker) {
        this.marker = marker;
    }
}
