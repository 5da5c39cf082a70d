/*
 * Holds a mission's name, tags, id and creation date. The tags are copied into a fresh ArrayList,
 * so a null argument gives an empty list and later changes to the caller's list are not seen.
 */
package com.zaldania.aeryonconnect.managers.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.OffsetDateTime;

public class Mission {
    public final String missionName;
    public final List<Tag> tags;
    public final UUID missionId;
    public final OffsetDateTime creationDate;

    public Mission(String missionName, List<Tag> tags, UUID missionId,
                   OffsetDateTime creationDate) {
        this.missionName = missionName;
        this.tags = new ArrayList<>();
        if (tags != null) this.tags.addAll(tags);
        this.missionId = missionId;
        this.creationDate = creationDate;
    }
}
