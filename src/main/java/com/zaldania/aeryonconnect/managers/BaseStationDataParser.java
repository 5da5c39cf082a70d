/*
 * Runs its own thread that takes raw byte payloads from the broker one at a time, reads each as a
 * JSON object, and hands it by its "type" field to one of six overridable handler hooks. All
 * fields are gathered before anything is dispatched, so "type" may come after the other keys.
 * Nested "data" and "schemaData" objects are turned back into JSON strings. A payload that fails
 * to parse is logged and dropped, and the loop goes on.
 */
package com.zaldania.aeryonconnect.managers;

import android.util.Log;

import com.zaldania.aeryonconnect.managers.basestationparsing.CloseStreamParsing;
import com.zaldania.aeryonconnect.managers.basestationparsing.ProtocolCreationParsing;
import com.zaldania.aeryonconnect.managers.basestationparsing.SchemaDataParsing;
import com.zaldania.aeryonconnect.managers.basestationparsing.SourceCreationParsing;
import com.zaldania.aeryonconnect.managers.entities.AircraftSource;
import com.squareup.moshi.JsonReader;

import java.io.ByteArrayInputStream;
import java.util.Map;

import okio.Okio;

import org.json.JSONObject;

class BaseStationDataParser {
    private static final String LOG_TAG = "SqVw-BSDataParser";

    private BaseStationDataBroker mDataBroker;
    private Thread mDataParser;

    BaseStationDataParser(BaseStationDataBroker dataBroker) {
        mDataBroker = dataBroker;
        // The thread starts inside the constructor and loops with no exit, so the hooks run on
        // this thread, not on the socket thread.
        mDataParser = new Thread("BaseStationDataParser") {
            @Override public void run() {
                // The parsing is done in series within its own thread,
                // apart from the socket connection that produces the data.
                while (true) {
                    // Blocks until the socket side produces a payload, so payloads are parsed in
                    // the order they were queued.
                    byte[] data = mDataBroker.consume();
                    handlePayload(data);
                }
            }
        };
        mDataParser.start();
    }

    private void handlePayload(byte[] payload) {
        // Wraps the bytes in a buffered Okio source so that Moshi can stream through them.
        JsonReader reader = JsonReader.of(Okio.buffer(Okio.source(new ByteArrayInputStream(payload))));
        try {
            reader.beginObject();

            String type = null;
            String streamId = null;
            String schemaId = null, schemaContent = null;

            String protocol = null;

            // Any key not listed is skipped, and a repeated key overwrites the earlier value.
            while (reader.hasNext()) {
                String next = reader.nextName();
                if (next.equals("type")) {
                    type = reader.nextString();
                } else if (next.equals("baseStreamId")) {
                    streamId = reader.nextString();
                } else if (next.equals("data")) {
                    // If "data" is not a JSON object, the cast throws and the payload is dropped
                    // by the catch below.
                    Map d = (Map) reader.readJsonValue();
                    JSONObject json = new JSONObject(d);
                    protocol = json.toString();
                } else if (next.equals("schema")) {
                    schemaId = reader.nextString();
                } else if (next.equals("schemaData")) {
                    Map d = (Map) reader.readJsonValue();
                    JSONObject json = new JSONObject(d);
                    schemaContent = json.toString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // A payload with no "type", or an unknown one, is read and then ignored; absent keys
            // reach the hooks as null.
            if (type != null) {
                if (type.equals("sourceCreation")) {
                    // Source creation parses the whole raw payload again instead of using the
                    // collected fields.
                    handleSourceCreation(SourceCreationParsing.create(payload));
                } else if (type.equals("protocolCreation")) {
                    handleProtocolCreation(new ProtocolCreationParsing(streamId, protocol));
                } else if (type.equals("closeStream")) {
                    handleCloseStream(new CloseStreamParsing(streamId));
                } else if (type.equals("telemetryData")) {
                    handleTelemetry(new SchemaDataParsing(SchemaDataParsing.Type.TELEMETRY, streamId, schemaId, schemaContent));
                } else if (type.equals("manifestData")) {
                    handleManifest(new SchemaDataParsing(SchemaDataParsing.Type.MANIFEST, streamId, schemaId, schemaContent));
                } else if (type.equals("eventsData")) {
                    handleEvents(new SchemaDataParsing(SchemaDataParsing.Type.EVENT, streamId, schemaId, schemaContent));
                }
            }
        } catch (Exception e) {
            // Also catches exceptions thrown from the handler hooks, since they run inside this
            // try block.
            Log.w(LOG_TAG, "Problem in handlePayload", e);
        }
    }

    /**
     * These defaults do nothing; BaseStationConnection overrides each hook to pass the data up.
     */
    protected void handleSourceCreation(AircraftSource sourceCreation) {}

    protected void handleProtocolCreation(ProtocolCreationParsing parsing) {}

    protected void handleCloseStream(CloseStreamParsing parsing) {}

    protected void handleEvents(SchemaDataParsing parsing) {}

    protected void handleManifest(SchemaDataParsing parsing) {}

    protected void handleTelemetry(SchemaDataParsing parsing) {}
}
