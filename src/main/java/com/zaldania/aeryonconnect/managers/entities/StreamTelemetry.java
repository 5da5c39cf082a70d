/*
 * Carries live telemetry for one stream. The constructor fills only the source, stream and pilot
 * ids and leaves location, height, speed and yaw unassigned.
 */
package com.zaldania.aeryonconnect.managers.entities;

import com.fc.object.FCClass;
import com.fc.object.FCDouble;
import com.fc.object.FCObject;

public class StreamTelemetry extends FCClass {
    public FCObject<LatLon> location;
    public FCDouble height;
    public FCDouble speed;
    public FCDouble yaw;
    public final String sourceId;
    public final String streamId;
    public final String pilotId;

    public StreamTelemetry(String sourceId, String streamId, String pilotId) {
        this.sourceId = sourceId;
        this.streamId = streamId;
        this.pilotId = pilotId;
    }
}
