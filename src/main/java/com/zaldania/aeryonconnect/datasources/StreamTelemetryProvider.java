/*
 * Base class for telemetry feeds. Each feed delivers StreamTelemetry to one Callback between
 * subscribe and unsubscribe, along with failure and close events. It keeps the stream and schema
 * names given at construction for subclasses to use.
 */
package com.zaldania.aeryonconnect.datasources;

import com.zaldania.aeryonconnect.managers.entities.StreamTelemetry;

import java.util.ArrayList;
import java.util.List;

public abstract class StreamTelemetryProvider {
    public interface Callback {
        void onTelemetry(StreamTelemetry tlm);
        void onFailure();
        void onClosed();
    }
    protected final List<String> streams = new ArrayList<>();
    protected final List<String> schemas;

    /**
     * Both lists are copied into new ArrayLists, and a null argument leaves the matching list
     * empty. Subclasses therefore always see non-null lists that later changes to the caller's
     * lists don't touch.
     */
    public StreamTelemetryProvider(List<String> streams, List<String> schemas) {
        if (streams != null) {
            this.streams.addAll(streams);
        }
        this.schemas = new ArrayList<>();
        if (schemas != null) {
            this.schemas.addAll(schemas);
        }
    }

    public abstract void subscribe(StreamTelemetryProvider.Callback callback);
    public abstract void unsubscribe();
}
