/*
 * Keeps the participant list for one mission, keyed by source id. addOrReplaceParticipant replaces
 * the first entry with an equal sourceId in place, keeping its position, or appends the new
 * participant if none matches. getParticipants returns a copy, so callers cannot change the stored
 * list.
 */
package com.zaldania.aeryonconnect.managers.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Participants {
    public final Mission mission;
    private final List<Participant> participants;

    public Participants(Mission mission) {
        this.mission = mission;
        this.participants = new ArrayList<>();
    }

    public void clearParticipants() {
        this.participants.clear();
    }
    public List<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }
    public int getParticipantsCount() {
        return participants.size();
    }

    public void addOrReplaceParticipant(Participant newParticipant) {
        for(int x=0;x<participants.size();++x) {
            if(Objects.equals(participants.get(x).source.sourceId, newParticipant.source.sourceId)) {
                participants.set(x, newParticipant);
                return;
            }
        }
        participants.add(newParticipant);
    }
}
