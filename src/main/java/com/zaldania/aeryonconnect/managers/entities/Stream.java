/*
 * Describes a stream of a given type with its tags and ids; the short constructor leaves all three
 * ids null. getBaseStreamId returns the value of the first matching tag, or null.
 */
package com.zaldania.aeryonconnect.managers.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class Stream {
    public final StreamType type;
    public final List<Tag> tags;
    public final UUID createdUserId;
    public final UUID streamId;
    public final UUID sourceId;

    public String protocol;
    /**
     * Records whether the protocol has been set, separately from protocol itself. setProtocol does
     * not touch this flag, so callers must set it themselves.
     */
    private AtomicBoolean isProtocolSet = new AtomicBoolean();

    public Stream(StreamType type, List<Tag> tags) {
        this(type, tags, null, null, null);
    }

    public Stream(StreamType type, List<Tag> tags, UUID createdUserId, UUID streamId, UUID sourceId) {
        this.type = type;
        this.tags = new ArrayList<>();
        if (tags != null) this.tags.addAll(tags);
        this.createdUserId = createdUserId;
        this.streamId = streamId;
        this.sourceId = sourceId;
    }

    public final boolean sameStream(Stream other) {
        return streamId.equals(other.streamId);
    }

    public final void setProtocol(String protocol) { this.protocol = protocol; }

    public final String getProtocol() { return this.protocol; }

    public final String getBaseStreamId() {

        for (Tag tag : tags) {
            if (tag.name.equals(LocalTags.BASE_STREAM_ID.str)) {
                return tag.value;
            }
        }
        return null;
    }

    public boolean isProtocolSet() {
        return this.isProtocolSet.get();
    }

    /**
     * Returns the previous value atomically, so among threads all calling setProtocolSet(true),
     * only one sees false.
     */
    public boolean setProtocolSet(boolean newValue) {
        return this.isProtocolSet.getAndSet(newValue);
    }
}
