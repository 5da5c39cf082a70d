package com.zaldania.aeryonconnect.views.events;

import com.zaldania.aeryonconnect.views.parcelable.ParticipantSelectParcelable;

import java.util.List;

/**
 * Event to request a list of devices to add
 */
public class AddDevicesEvent {

    /**
     * The list is stored as given, not copied, so posters should leave it unchanged.
     */
    public final List<ParticipantSelectParcelable> list;

    public AddDevicesEvent(List<ParticipantSelectParcelable> list) {
        this.list = list;
    }

}
