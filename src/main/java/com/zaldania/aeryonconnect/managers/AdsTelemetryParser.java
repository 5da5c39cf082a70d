/*
 * Parses JSON telemetry messages and keeps one StreamTelemetry per stream id. Device and aircraft
 * telemetry-state messages update that entry's location, height, yaw and speed. An entry is
 * created the first time its stream appears and is never removed, so later messages for the same
 * stream return the same object. Messages without a schema name, or with any other schema, leave
 * the state untouched and yield null.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.managers.entities.LatLon;
import com.zaldania.aeryonconnect.managers.entities.StreamTelemetry;
import com.zaldania.aeryonconnect.managers.entities.schemas.CommunicationSchema;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AdsTelemetryParser {
    private List<StreamTelemetry> streamTelemetryList = new ArrayList<>();

    /**
     * Does a linear search. Objects.equals lets a null id match an entry whose id is also null.
     */
    private StreamTelemetry getStreamTelemetryByStreamId(String streamId) {
        for (StreamTelemetry streamTelemetry : streamTelemetryList) {
            if (Objects.equals(streamId, streamTelemetry.streamId)) {
                return streamTelemetry;
            }
        }
        return null;
    }

    private StreamTelemetry createStreamTelemetry(String sourceId, String streamId, String pilotId) {
        StreamTelemetry streamInfo = new StreamTelemetry(sourceId, streamId, pilotId);
        streamTelemetryList.add(streamInfo);
        return streamInfo;
    }

    /**
     * Appends into the caller's list instead of returning a new one, and leaves that list's
     * existing contents in place.
     */
    public void getStreamTelemetry(List<StreamTelemetry> streamTelemetry) {
        streamTelemetry.addAll(streamTelemetryList);
    }

    public StreamTelemetry process(String telemetryJson) {
        StreamTelemetry streamInfo = null;
        // These root fields are required. A missing member makes get return null, which throws on
        // the following call, and a root that is not an object throws IllegalStateException.
        JsonObject rootObject = JsonParser.parseString(telemetryJson).getAsJsonObject();
        String streamId = rootObject.get("streamId").getAsString();
        String sourceId = rootObject.get("sourceId").getAsString();
        String pilotId = rootObject.get("pilotId").getAsString();
        JsonObject dataObject = rootObject.get("data").getAsJsonObject();
        JsonElement schemaNameElement = dataObject.get("schemaName");
        if (schemaNameElement != null) {
            String schemaName = schemaNameElement.getAsString();
            if (schemaName.equals(CommunicationSchema.DEVICE_TELEMETRY_STATE.str) ||
                    schemaName.equals(CommunicationSchema.AIRCRAFT_TELEMETRY_STATE.str)) {
                streamInfo = getStreamTelemetryByStreamId(streamId);
                if (streamInfo == null) {
                    // sourceId and pilotId are recorded only when the entry is created, and later
                    // messages do not update them.
                    streamInfo = createStreamTelemetry(sourceId, streamId, pilotId);
                }
                JsonObject stateObject = dataObject.get("data").getAsJsonObject();
                JsonObject positionEstimate = stateObject.get("position").getAsJsonObject().get("estimate").getAsJsonObject();
                double lat = positionEstimate.get("lat").getAsDouble();
                double lon = positionEstimate.get("lon").getAsDouble();
                // Latitude and longitude are treated as radians and converted to degrees. For
                // example, 0.7854 becomes about 45.0.
                LatLon location = new LatLon(Math.toDegrees(lat), Math.toDegrees(lon));
                double height = stateObject.get("altitude").getAsJsonObject().get("estimate").getAsDouble();
                double yaw = stateObject.get("orientation").getAsJsonObject().get("estimate").getAsJsonObject().get("yaw").getAsDouble();
                JsonObject velocityEstimate = stateObject.get("velocity").getAsJsonObject().get("estimate").getAsJsonObject();
                double vE = velocityEstimate.get("east").getAsDouble();
                double vN = velocityEstimate.get("north").getAsDouble();
                // Computes horizontal speed from the east and north components and ignores
                // vertical motion. For example, east 3 and north 4 give 5, in the input's unit.
                double speed = Math.sqrt(vE*vE + vN*vN);
                streamInfo.location.setValue(location);
                streamInfo.height.setValue(height);
                // Yaw is also converted from radians to degrees, while height is stored as given.
                streamInfo.yaw.setValue(Math.toDegrees(yaw));
                streamInfo.speed.setValue(speed);
            }
        }
        return streamInfo;
    }
}
