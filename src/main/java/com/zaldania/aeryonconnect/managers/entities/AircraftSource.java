/*
 * Tracks one aircraft source: its name, tags, linked Aircraft and stream list, plus bound
 * readiness flags and a last-seen timestamp. sourceReady turns true only when sourceCreated is set
 * and the pending and created stream counts are equal and above zero.
 */
package com.zaldania.aeryonconnect.managers.entities;

import android.os.SystemClock;

import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.properties.bindable.annotations.Bind;
import com.fc.properties.validated.annotations.DefaultValue;

import java.util.ArrayList;
import java.util.List;

public class AircraftSource extends FCClass {
    public final String sourceName;
    public final List<Tag> tags;
    public FCObject<Aircraft> aircraft;

    @DefaultValue(intVal = 0)
    public FCInteger streamsPendingCount;
    @DefaultValue(intVal = 0)
    public FCInteger streamsCreatedCount;

    /**
     * With 3 pending and 3 created this is true; with 0 and 0 it stays false, so a source with no
     * pending streams never becomes ready.
     */
    @Bind(exp = "streamsPendingCount > 0 & streamsCreatedCount > 0 & streamsPendingCount == streamsCreatedCount")
    @DefaultValue(boolVal = false)
    public FCBoolean streamsCreated;

    @DefaultValue(boolVal = false)
    public FCBoolean sourceCreated;

    @Bind(exp = "sourceCreated & streamsCreated")
    @DefaultValue(boolVal = false)
    public FCBoolean sourceReady;

    public final List<Stream> streams = new ArrayList<>();

    private long lastSeen = -1;

    public AircraftSource(String name, List<Tag> tags) {
        sourceName = name;
        this.tags = tags;
        lastSeen();
    }

    /**
     * Copies into the final list, so later changes to the argument list don't affect it.
     */
    public void setStreams(List<Stream> streams) {
        this.streams.clear();
        this.streams.addAll(streams);
    }

    /**
     * Reads the tag SourceCreationParsing stores under LocalTags.BASE_SOURCE_ID; null if absent.
     */
    public final String getBaseSourceId() {
        for (Tag tag : tags) {
            if (tag.name.equals(LocalTags.BASE_SOURCE_ID.str)) {
                return tag.value;
            }
        }
        return null;
    }

    public void lastSeen() {
        lastSeen = SystemClock.elapsedRealtime();
    }

    public boolean seenInLast(long timeMs) {
        // Uses elapsedRealtime, which doesn't jump with wall-clock changes; seen at 10000 ms and
        // checked at 14000 with timeMs 5000 gives true.
        return lastSeen != -1 && Math.abs(lastSeen - SystemClock.elapsedRealtime()) <= timeMs;
    }

    public boolean beenSeen() {
        return lastSeen != -1;
    }
}
