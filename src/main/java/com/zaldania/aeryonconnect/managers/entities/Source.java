/*
 * Describes a data source in a mission, copying its tag list so that a null list becomes an empty
 * one. getBaseSourceId scans the tags in order and returns the value of the first base-source-id
 * tag, or null when there is none, so any duplicate tag is ignored.
 */
package com.zaldania.aeryonconnect.managers.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Source {
    public final String sourceName;
    public final List<Tag> tags;
    public final UUID createdUserId;
    public final UUID sourceId;
    public final UUID missionId;

    public Source(String sourceName, List<Tag> tags, UUID createdUserId,
                  UUID sourceId, UUID missionId) {
        this.sourceName = sourceName;
        this.tags = new ArrayList<>();
        if (tags != null) this.tags.addAll(tags);
        this.createdUserId = createdUserId;
        this.sourceId = sourceId;
        this.missionId = missionId;
    }

    public final boolean sameSource(Source source) {
        return sourceId.equals(source.sourceId);
    }

    public final String getBaseSourceId() {
        for (Tag tag : tags) {
            if (tag.name.equals(LocalTags.BASE_SOURCE_ID.str)) {
                return tag.value;
            }
        }
        return null;
    }
}
