/*
 * Holds one parsed schema message: its kind (telemetry, manifest or event), base stream id, schema
 * and schema data, all fixed at construction. Only the stream id can change, set later through
 * setStreamID; the no-argument constructor leaves every field null.
 */
package com.zaldania.aeryonconnect.managers.basestationparsing;

import java.util.UUID;

public class SchemaDataParsing {

    public enum Type {
        TELEMETRY,
        MANIFEST,
        EVENT
    }

    public final Type type;

    public final String baseStreamId;
    public final String schema;
    public final String schemaData;

    private UUID streamId;

    public SchemaDataParsing() {
        this(null, null, null, null);
    }

    public SchemaDataParsing(Type type, String baseStreamId, String schema, String schemaData) {
        this.type = type;
        this.baseStreamId = baseStreamId;
        this.schema = schema;
        this.schemaData = schemaData;
    }

    public void setStreamID(UUID id) {
        streamId = id;
    }

    public UUID getStreamID() {
        return streamId;
    }

}
