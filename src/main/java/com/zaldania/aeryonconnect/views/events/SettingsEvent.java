package com.zaldania.aeryonconnect.views.events;

import com.zaldania.aeryonconnect.views.parcelable.ParticipantSettingsParcelable;

/**
 * Event carrying the settings of a participant
 */
public class SettingsEvent {

    public final ParticipantSettingsParcelable p;

    /**
     * The parcelable is stored as given, not copied, and nothing rejects null.
     */
    public SettingsEvent(ParticipantSettingsParcelable p) {
        this.p = p;
    }

}
