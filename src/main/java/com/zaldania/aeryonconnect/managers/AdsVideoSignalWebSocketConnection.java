/*
 * A WebSocket connection for one video signal stream, whose path is the base endpoint with the
 * stream id appended. For example, "mission/stream/video" and "cam1" give
 * "mission/stream/video/cam1".
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.datasources.AdsVideoSignalConnection;

public class AdsVideoSignalWebSocketConnection extends AdsWebSocketConnection implements AdsVideoSignalConnection {

    protected String streamId;
    public String getStream() { return streamId; }

    AdsVideoSignalWebSocketConnection(String uri, String accessToken, String endPoint, String streamId) {
        super(uri, accessToken, endPoint);
        this.streamId = streamId;
    }

    @Override
    protected String getEndPoint() {
        return endPoint + "/" + streamId;
    }
}
