/*
 * Describes a mission by name and tags before it has an id; missionId stays null until
 * setMissionId is called. sameId uses Objects.equals, so two nulls match and a null never equals a
 * set id.
 */
package com.zaldania.aeryonconnect.managers.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class MissionEntry {
    public final String name;
    public final List<Tag> tags;
    public UUID missionId;

    public MissionEntry(String name, List<Tag> tags) {
        this.name = name;
        this.tags = new ArrayList<>();
        if (tags != null) this.tags.addAll(tags);
    }

    public final void setMissionId(UUID missionId) {
        this.missionId = missionId;
    }

    public final boolean sameId(UUID other) {
        return Objects.equals(missionId, other);
    }
}
