/*
 * Plays one remote video stream by pairing WebRtcPlayer's signalling hooks with a WebRTC
 * PeerConnection. onInit builds a fresh factory and connection and asks for an offer. sdpObserver
 * sends that offer and then sets it locally. onSdpAnswer and onIceCandidate feed the server's
 * replies into the connection, while peerConnectionObserver sends local candidates and attaches
 * the incoming video track to videoSink. Closing, socket failure and socket close all go through
 * closePeerConnection, which leaves peerConnection null, so late callbacks do nothing.
 */
package com.zaldania.webrtc;

import android.util.Log;

import com.zaldania.aeryonconnect.views.surfaceview.SurfaceViewRenderer;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.util.ArrayList;

/**
 * Shows one remote participant's video with Google's WebRTC library. Signalling (the JSON messages
 * over the ADS video socket) is done by WebRtcPlayer: when the socket opens this player makes a
 * receive-only video offer, then applies the answer and the remote candidates, and sends its own
 * candidates. The remote video track goes to the sink given by setVideoSink.
 */
public class GoogleWebRtcPlayer extends WebRtcPlayer {
    private static final String LOG_TAG = "SqVw-GoogleWebRtcPlayer";

    /**
     * Hands each frame to the renderer view. Subclasses may watch the frames and call super.
     */
    public static class ProxyVideoSink implements VideoSink {
        private final SurfaceViewRenderer renderer;

        public ProxyVideoSink(SurfaceViewRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void onFrame(VideoFrame videoFrame) {
            renderer.onFrame(videoFrame);
        }
    }

    /**
     * The stream (connection) id being shown; set by the caller.
     */
    private String name;
    /**
     * Read when the remote stream arrives; if it is null then, no video is shown.
     */
    private ProxyVideoSink videoSink;
    private EglBase.Context eglContext;
    /**
     * Volatile because onCreateSuccess reads it without holding the player's lock, while
     * closePeerConnection clears it under that lock.
     */
    private volatile PeerConnection peerConnection;
    /**
     * Created per connection in onInit and disposed with it.
     */
    private PeerConnectionFactory factory;

    /**
     * Called on WebRTC's own threads, not the caller's.
     */
    private final PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Each local candidate goes to the server as a "candidate" message as soon as it is
            // gathered.
            sendIceCandidate(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // Only the first video track is attached; a stream without video is ignored.
            if (videoSink != null && !stream.videoTracks.isEmpty()) {
                stream.videoTracks.get(0).addSink(videoSink);
            }
        }
    };

    /**
     * One observer serves offer creation and both description calls, so a failure to set either
     * the local or the remote description ends up in the same log line.
     */
    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The offer goes out before the local description is set, so the server has it before
            // the candidates that setting it gathers.
            PeerConnection connection = peerConnection;
            // The player was closed while the offer was being created; nothing is sent.
            if (connection == null) {
                return;
            }
            sendSdpOffer(sdp.description);
            // Passing this observer routes a failure to onSetFailure.
            connection.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetFailure(String error) {
            Log.w(LOG_TAG, "session description not applied: " + error);
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Used by the next connect. The EGL context is shared with the video decoder, so decoded frames
     * can be drawn on the renderer's context.
     */
    public synchronized void setVideoSink(ProxyVideoSink videoSink, EglBase.Context eglContext) {
        // Synchronized with onInit, so a connect in progress sees both values from the same call.
        this.videoSink = videoSink;
        this.eglContext = eglContext;
    }

    @Override
    public synchronized void close() {
        // The base close detaches the socket callback first, so no more signalling reaches this
        // player while the peer connection is torn down.
        super.close();
        closePeerConnection();
    }

    private synchronized void closePeerConnection() {
        if (peerConnection != null) {
            PeerConnection closing = peerConnection;
            // Cleared before dispose, so callbacks racing with the close find null and stop.
            peerConnection = null;
            // Disposing closes the connection first.
            closing.dispose();
        }
        // Disposed after the connection made from it.
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }

    @Override
    protected synchronized void onInit() {
        // Releases any connection left from an earlier socket, so reopening does not leak one.
        closePeerConnection();
        // Decoders share the EGL context given to setVideoSink; a null context presumably gives
        // decoders without that sharing.
        factory = PeerConnectionFactory.builder()
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext))
                .createPeerConnectionFactory();
        // The empty list means no STUN or TURN servers, so the local candidates come from this
        // device's own interfaces.
        peerConnection = factory.createPeerConnection(new ArrayList<>(), peerConnectionObserver);

        MediaConstraints constraints = new MediaConstraints();
        // No local tracks are added, so the offer asks to receive video and sends nothing.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        // Asynchronous: the offer arrives in sdpObserver.onCreateSuccess.
        peerConnection.createOffer(sdpObserver, constraints);
    }

    @Override
    protected synchronized void onSdpAnswer(String sdp) {
        // An answer that arrives after close is dropped.
        if (peerConnection != null) {
            peerConnection.setRemoteDescription(sdpObserver, new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        }
    }

    @Override
    protected synchronized void onIceCandidate(String candidate, String sdpMid, long sdpMLineIndex) {
        if (peerConnection != null) {
            // The index fits in an int because it counts media sections in the SDP, for example 0
            // for the single video section.
            peerConnection.addIceCandidate(new IceCandidate(sdpMid, (int) sdpMLineIndex, candidate));
        }
    }

    @Override
    protected void onSocketFailure() {
        closePeerConnection();
    }

    @Override
    protected void onSocketClosed() {
        closePeerConnection();
    }
}
