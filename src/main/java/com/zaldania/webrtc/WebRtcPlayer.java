/*
 * Carries the JSON signalling for one WebRTC stream over an AdsVideoSignalConnection and leaves
 * the media work to subclasses. connect installs a callback that turns socket events into the
 * abstract hooks: open into onInit, each message into onSdpAnswer or onIceCandidate, close and
 * failure into their own hooks. Subclasses answer through sendSdpOffer and sendIceCandidate. Both
 * sends go through the shared connection field, which close clears, so sends after close are
 * dropped.
 */
package com.zaldania.webrtc;

import com.zaldania.aeryonconnect.datasources.AdsConnection;
import com.zaldania.aeryonconnect.datasources.AdsVideoSignalConnection;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

/**
 * Signalling for one remote video stream over the ADS video socket. The app is the offerer: when
 * the socket opens (onInit) the player sends its SDP offer, then the stream's sender answers and
 * both sides trade ICE candidates. Each message is one JSON object:
 * <pre>
 * {"type":"offer","sdp":"v=0\r\n..."}                                          app to ADS
 * {"type":"answer","sdp":"v=0\r\n..."}                                         ADS to app
 * {"type":"candidate","candidate":"candidate:...","sdpMid":"video0","sdpMLineIndex":0}   both ways
 * </pre>
 * Messages of any other type are ignored. Subclasses do the media part in the hooks.
 */
public abstract class WebRtcPlayer {

    /**
     * Non-null only between connect and close.
     */
    private AdsVideoSignalConnection connection;

    /**
     * Opens the socket. A player is reused: close() before connecting again.
     */
    public void connect(AdsVideoSignalConnection conn) {
        // Stored before the socket opens, so sends made from onInit find the connection.
        connection = conn;
        conn.setCallback(new AdsConnection.Callback() {
            @Override
            public void onOpen(AdsConnection connection) {
                onInit();
            }

            @Override
            public void onClosed(AdsConnection connection, int code, String reason) {
                onSocketClosed();
            }

            @Override
            public void onFailure(AdsConnection connection, Throwable t, Response response) {
                onSocketFailure();
            }

            @Override
            public void onMessage(AdsConnection connection, String message) {
                handleMessage(message);
            }
        });
        // Called after the callback is installed, so the open event cannot be missed.
        conn.connect();
    }

    /**
     * Closes the socket. Events still on their way from it are dropped, so they cannot reach the
     * next connection.
     */
    public void close() {
        AdsVideoSignalConnection conn = connection;
        // Cleared before closing, so a concurrent send sees null and drops its message.
        connection = null;
        if (conn != null) {
            // Detaching first means the close started here never reaches onSocketClosed;
            // subclasses clean up in their own close.
            conn.setCallback(null);
            conn.close();
        }
    }

    /**
     * Releases what the player holds; the player is not used afterwards.
     */
    public void dispose() {
        close();
    }

    /**
     * Signalling goes over the AdsVideoSignalConnection given to connect, so the base keeps no
     * server address.
     */
    public void setSignallingServer(String server) {
    }

    private void handleMessage(String message) {
        // Malformed JSON, a non-object message, or a missing "type" field throws from here, on the
        // connection's callback thread.
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        String type = json.get("type").getAsString();
        // An "offer" from the server and unknown types fall through and are ignored.
        if ("answer".equals(type)) {
            onSdpAnswer(json.get("sdp").getAsString());
        } else if ("candidate".equals(type)) {
            // For {"candidate":"candidate:...","sdpMid":"video0","sdpMLineIndex":0} this calls
            // onIceCandidate("candidate:...", "video0", 0).
            onIceCandidate(json.get("candidate").getAsString(), json.get("sdpMid").getAsString(),
                    json.get("sdpMLineIndex").getAsLong());
        }
    }

    protected void sendSdpOffer(String sdp) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "offer");
        json.addProperty("sdp", sdp);
        send(json);
    }

    protected void sendIceCandidate(String candidate, String sdpMid, long sdpMLineIndex) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "candidate");
        json.addProperty("candidate", candidate);
        json.addProperty("sdpMid", sdpMid);
        // Written as a JSON number, matching what handleMessage reads with getAsLong.
        json.addProperty("sdpMLineIndex", sdpMLineIndex);
        send(json);
    }

    private void send(JsonObject json) {
        // Read once, so close clearing the field between the check and the send cannot cause a
        // null call.
        AdsVideoSignalConnection conn = connection;
        if (conn != null) {
            conn.send(json.toString());
        }
    }

    /**
     * The socket failed; no more signalling will arrive.
     */
    protected abstract void onSocketFailure();

    /**
     * The server closed the socket; no more signalling will arrive.
     */
    protected abstract void onSocketClosed();

    /**
     * The socket is open: the subclass sends its offer now.
     */
    protected abstract void onInit();

    protected abstract void onSdpAnswer(String sdp);

    protected abstract void onIceCandidate(String candidate, String sdpMid, long sdpMLineIndex);
}
