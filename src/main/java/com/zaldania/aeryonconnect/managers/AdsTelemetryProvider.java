/*
 * Presents a stream connection as a StreamTelemetryProvider. subscribe stores the caller's
 * callback and opens the connection. Each incoming message is parsed by AdsTelemetryParser, and
 * parsed telemetry, closes and failures are forwarded to the callback. unsubscribe clears the
 * callback before closing, so events that arrive during or after the close are dropped.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.datasources.AdsConnection;
import com.zaldania.aeryonconnect.datasources.AdsStreamConnection;
import com.zaldania.aeryonconnect.datasources.StreamTelemetryProvider;
import com.zaldania.aeryonconnect.managers.entities.StreamTelemetry;

import okhttp3.Response;

public class AdsTelemetryProvider extends StreamTelemetryProvider {
    private AdsStreamConnection c;
    private Callback cb;
    /**
     * The parser keeps its per-stream state for the provider's whole lifetime, across repeated
     * subscribe and unsubscribe calls.
     */
    private AdsTelemetryParser parser = new AdsTelemetryParser();

    public AdsTelemetryProvider(AdsStreamConnection c) {
        super(c.getStreams(), c.getSchemas());
        this.c = c;
        // This replaces any callback previously set on the connection. The open event is not
        // forwarded.
        this.c.setCallback(new AdsConnection.Callback() {
            @Override
            public void onOpen(AdsConnection connection) {

            }

            @Override
            public void onMessage(AdsConnection connection, String message) {
                onTelemetryStreamMessage(connection, message);
            }

            @Override
            public void onClosed(AdsConnection connection, int code, String reason) {
                onTelemetryStreamClosed(connection, code, reason);
            }

            @Override
            public void onFailure(AdsConnection connection, Throwable t, Response response) {
                onTelemetryStreamFailure(connection, t, response);
            }
        });
    }

    private void onTelemetryStreamClosed(AdsConnection connection, int code, String reason) {
        // cb is read once so that an unsubscribe between the check and the call cannot null it out
        // mid-use. The same pattern appears in the other forwarders.
        Callback callback = cb;
        if (callback != null) {
            callback.onClosed();
        }
    }

    private void onTelemetryStreamFailure(AdsConnection connection, Throwable t, Response response) {
        Callback callback = cb;
        if (callback != null) {
            callback.onFailure();
        }
    }

    private void onTelemetryStreamMessage(AdsConnection connection, String message) {
        // Exceptions thrown by the parser propagate back to AdsWebSocketConnection, which swallows
        // only JsonSyntaxException and IllegalStateException.
        StreamTelemetry streamTelemetry = parser.process(message);

        if (streamTelemetry != null) {
            Callback callback = cb;
            if (callback != null) {
                callback.onTelemetry(streamTelemetry);
            }
        }
    }

    @Override
    public void subscribe(Callback callback) {
        // The callback is set before connect so that the earliest messages reach it.
        cb = callback;
        c.connect();
    }

    @Override
    public void unsubscribe() {
        cb = null;
        c.close();
    }
}
