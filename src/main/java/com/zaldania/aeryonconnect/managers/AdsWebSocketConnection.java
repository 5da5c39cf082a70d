/*
 * The base WebSocket connection. connect builds a wss request to the host of the given URI plus an
 * endpoint path, carrying a bearer token, and hands it to connectImpl, while close hands the
 * listener to closeImpl. Both hooks are empty here, so subclasses supply the transport. Socket
 * events from the listener update the stored socket and are forwarded to the optional callback.
 * send delivers only between open and close or failure.
 */
package com.zaldania.aeryonconnect.managers;

import android.net.Uri;

import com.zaldania.aeryonconnect.datasources.AdsConnection;
import com.google.gson.JsonSyntaxException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

class AdsWebSocketConnection implements AdsConnection {

    private WebSocket mSocket;
    private AdsConnection.Callback cb;
    protected String uri;
    protected String accessToken;
    protected String endPoint;

    private WebSocketListener adsWebSocketListener;

    AdsWebSocketConnection(String uri, String accessToken, String endPoint) {
        this.uri = uri;
        this.accessToken = accessToken;
        this.endPoint = endPoint;
        // The same listener object is passed to both connectImpl and closeImpl.
        adsWebSocketListener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                handleCommunicationStreamOpen(webSocket, response);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handleCommunicationStreamMessage(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                handleCommunicationStreamClosed(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                handleCommunicationStreamError(t, response);
            }
        };
    }

    public void setCallback(Callback callback) {
        cb = callback;
    }

    @Override
    public void connect() {
        Request.Builder builder = new Request.Builder();
        // Only the authority of uri, meaning its host and port, is kept, and its scheme and path
        // are dropped. Subclasses can change the path by overriding getEndPoint.
        builder.url("wss://" + Uri.parse(uri).getAuthority() + "/" + getEndPoint())
                .header("Authorization", "Bearer " + accessToken);

        connectImpl(builder.build(), adsWebSocketListener);
    }

    protected String getEndPoint() { return endPoint; }

    protected void connectImpl(Request request, WebSocketListener listener) {
    }

    @Override
    public void close() {
        closeImpl(adsWebSocketListener);
    }

    protected void closeImpl(WebSocketListener listener) {
    }

    /**
     * The socket is stored only here. Before this call, send does nothing.
     */
    protected void handleCommunicationStreamOpen(WebSocket webSocket, Response response) {
        mSocket = webSocket;
        AdsConnection.Callback callback = cb;
        if (callback != null) {
            callback.onOpen(AdsWebSocketConnection.this);
        }
    }

    /**
     * Data sent before the open, or after a close or failure, is silently dropped.
     */
    public void send(String data) {
        WebSocket socket = mSocket;
        if (socket != null) {
            socket.send(data);
        }
    }

    protected void handleCommunicationStreamMessage(String message) {
        try {
            // Exceptions of these two types from the callback, such as JSON parsing errors, are
            // swallowed. Any other exception propagates back to the socket listener.
            if (cb != null) {
                cb.onMessage(AdsWebSocketConnection.this, message);
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
        }
    }

    protected void handleCommunicationStreamClosed(int code, String reason) {
        // The socket is cleared before notifying, so any send made from inside the callback is
        // dropped.
        mSocket = null;
        try {
            if (cb != null) {
                cb.onClosed(AdsWebSocketConnection.this, code, reason);
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
        }
    }

    protected void handleCommunicationStreamError(Throwable t, Response response) {
        mSocket = null;
        try {
            if (cb != null) {
                cb.onFailure(AdsWebSocketConnection.this, t, response);
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
        }
    }
}
