/*
 * Builds the three kinds of connection. Each one reads the host and access token from the
 * Connector when it is created, and its connectImpl and closeImpl are routed to Connector.connect
 * and Connector.close. Because the token is captured once per connection, a connection created
 * before a token change keeps the old token. Stream connections use the telemetry data path, and
 * video signal connections use the video path plus the stream id.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.datasources.AdsConnectionFactory;
import com.zaldania.aeryonconnect.datasources.AdsVideoSignalConnection;

import java.util.List;

import okhttp3.Request;
import okhttp3.WebSocketListener;

public class AdsWebSocketConnectionFactory extends AdsConnectionFactory {
    private final Connector c;

    /**
     * Supplies the host value, the token and the actual socket transport. getPath is passed as the
     * connection's uri, of which only the authority is used.
     */
    public interface Connector {
        String getAccessToken();
        String getPath();
        void connect(Request req, WebSocketListener wsListener);
        void close(WebSocketListener wsListener);
    }

    public AdsWebSocketConnectionFactory(Connector c) {
        this.c = c;
    }

    @Override
    public String getHost() {
        // Reports the Connector's path value as it is, without parsing it.
        return c.getPath();
    }

    @Override
    public AdsWebSocketConnection createConnection(String endPoint) {
        return new AdsWebSocketConnection(c.getPath(), c.getAccessToken(), endPoint) {
            @Override
            protected void connectImpl(Request request, WebSocketListener listener) {
                c.connect(request, listener);
            }

            @Override
            protected void closeImpl(WebSocketListener listener) {
                c.close(listener);
            }
        };
    }

    @Override
    public AdsStreamWebSocketConnection createStreamConnection(long fromUtcMs, List<String> streams, List<String> schemas) {
        return new AdsStreamWebSocketConnection(c.getPath(), c.getAccessToken(), "telemetry/stream/getdata/v1", fromUtcMs, streams, schemas) {
            @Override
            protected void connectImpl(Request request, WebSocketListener listener) {
                c.connect(request, listener);
            }

            @Override
            protected void closeImpl(WebSocketListener listener) {
                c.close(listener);
            }
        };
    }

    @Override
    public AdsVideoSignalConnection createVideoSignalConnection(String streamId) {
        return new AdsVideoSignalWebSocketConnection(c.getPath(), c.getAccessToken(), "mission/stream/video", streamId) {
            @Override
            protected void connectImpl(Request request, WebSocketListener listener) {
                c.connect(request, listener);
            }

            @Override
            protected void closeImpl(WebSocketListener listener) {
                c.close(listener);
            }
        };
    }
}
