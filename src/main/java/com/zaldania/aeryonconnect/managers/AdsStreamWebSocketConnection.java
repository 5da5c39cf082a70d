/*
 * A WebSocket connection that subscribes to telemetry streams. Once the socket opens, it sends one
 * JSON subscribe message built from the start time, the stream ids and the optional schema names
 * given at construction. Both lists are copied into new lists, so later changes to the caller's
 * lists do not change what gets subscribed.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.datasources.AdsStreamConnection;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;

class AdsStreamWebSocketConnection extends AdsWebSocketConnection implements AdsStreamConnection {

    private List<String> streams;
    @Override
    public List<String> getStreams() {
        return streams;
    }

    private List<String> schemas;
    @Override
    public List<String> getSchemas() {
        return schemas;
    }

    private long fromUtcMs;

    /**
     * chosenStreams must be non-null because the ArrayList copy constructor rejects null. A null
     * chosenSchemas becomes an empty list.
     */
    AdsStreamWebSocketConnection(String uri, String accessToken, String endPoint, long fromUtcMs, List<String> chosenStreams, List<String> chosenSchemas) {
        super(uri, accessToken, endPoint);
        this.fromUtcMs = fromUtcMs;
        this.streams = new ArrayList<>(chosenStreams);
        this.schemas = new ArrayList<>();
        if (chosenSchemas != null) {
            this.schemas.addAll(chosenSchemas);
        }
    }

    @Override
    protected void handleCommunicationStreamOpen(WebSocket webSocket, Response response) {
        // super runs first so that the socket is stored before sending, since send drops data
        // while no socket is stored.
        super.handleCommunicationStreamOpen(webSocket, response);
        send(getSubscribeJson(fromUtcMs, streams, schemas));
    }

    /**
     * Example: fromUtcMs 1000, streams ["a"] and empty schemas produce
     * {"fromTimestampMsUtc":1000,"streamIds":["a"]}. The schemaNames key is added only when at
     * least one schema is given.
     */
    public static String getSubscribeJson(long fromUtcMs, List<String> streams, List<String> schemas) {
        JsonObject body = new JsonObject();
        body.addProperty("fromTimestampMsUtc", fromUtcMs);
        JsonArray streamIds = new JsonArray();
        for (String streamId : streams) {
            streamIds.add(streamId);
        }

        body.add("streamIds", streamIds);

        if (!schemas.isEmpty()) {
            JsonArray schemaNames = new JsonArray();
            for (String schemaName : schemas) {
                schemaNames.add(schemaName);
            }

            body.add("schemaNames", schemaNames);
        }
        return body.toString();
    }
}
