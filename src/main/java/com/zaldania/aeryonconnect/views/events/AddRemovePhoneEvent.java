/*
 * Event carrying one final boolean, join, fixed at construction.
 */
package com.zaldania.aeryonconnect.views.events;

public class AddRemovePhoneEvent {

    public final boolean join;

    public AddRemovePhoneEvent(boolean join) {
        this.join = join;
    }

}
