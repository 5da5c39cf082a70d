// Stand-in for org.webrtc.PeerConnection (Google's WebRTC library is not on Maven Central and its
// native code cannot load on a JVM). The signalling is real: a receive-only video offer in SDP, one
// host ICE candidate on a loopback UDP port, an answer that is checked and applied, remote
// candidates. The media is plain: no RTP is received or decoded. Once the answer has a video m-line
// and a remote candidate is known, the track gets a frame every 1/30 s of the size the answer
// declares for what it sends (RFC 6236, e.g. "a=imageattr:96 send [x=640,y=480]"); an answer that
// declares no size gives no frames. close() stops the frames.
package org.webrtc;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {

    public static class IceServer {
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);
    }

    private static final String VIDEO_MID = "video0";
    private static final Pattern SENT_IMAGE_SIZE = Pattern.compile("a=imageattr:\\S+ send \\[x=(\\d+),y=(\\d+)\\]");
    private static final long FRAME_INTERVAL_MS = 1000 / 30;

    private final Observer observer;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean remoteCandidateKnown;
    private VideoTrack videoTrack;
    private DatagramSocket socket;
    private Timer frameTimer;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * The offer has a receive-only H.264 video m-line when the constraints hold
     * OfferToReceiveVideo=true, and no m-line otherwise.
     */
    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(ThreadLocalRandom.current().nextLong(Long.MAX_VALUE)).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if ("OfferToReceiveVideo".equals(pair.getKey()) && "true".equals(pair.getValue())) {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\n")
                        .append("c=IN IP4 0.0.0.0\r\n")
                        .append("a=mid:").append(VIDEO_MID).append("\r\n")
                        .append("a=recvonly\r\n")
                        .append("a=rtcp-mux\r\n")
                        .append("a=rtpmap:96 H264/90000\r\n");
            }
        }
        // The offer reaches the observer on the caller's thread before createOffer returns, while
        // WebRTC delivers it later from its signalling thread.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    /**
     * Applies the offer and gathers the host candidate: a UDP port on the loopback address.
     */
    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // WebRTC also takes an answer as the local description on the answering side, but here
        // only an offer is taken.
        if (sdp.type != SessionDescription.Type.OFFER) {
            sdpObserver.onSetFailure("Only an offer can be the local description");
            return;
        }
        try {
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        } catch (SocketException e) {
            sdpObserver.onSetFailure(e.getMessage());
            return;
        }
        localDescription = sdp;
        // Neither set call ever reports success here, while WebRTC calls onSetSuccess once a
        // description is applied.
        observer.onIceCandidate(new IceCandidate(VIDEO_MID, 0, "candidate:1 1 udp 2130706431 "
                + socket.getLocalAddress().getHostAddress() + " " + socket.getLocalPort() + " typ host"));
    }

    /**
     * Takes the answer to the local offer. A video m-line in it adds the remote stream; candidates
     * written in it count as remote candidates.
     */
    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // WebRTC takes further descriptions for renegotiation, but here a second answer fails.
        if (sdp.type != SessionDescription.Type.ANSWER || localDescription == null || remoteDescription != null) {
            sdpObserver.onSetFailure("An answer is only taken once, after the local offer");
            return;
        }
        remoteDescription = sdp;
        remoteCandidateKnown |= sdp.description.contains("a=candidate:");
        if (sdp.description.contains("m=video")) {
            videoTrack = new VideoTrack();
            MediaStream stream = new MediaStream();
            stream.videoTracks.add(videoTrack);
            observer.onAddStream(stream);
        }
        startFrames();
    }

    /**
     * The candidate is ignored and true is always returned, while WebRTC returns false for a
     * candidate added before any remote description.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        remoteCandidateKnown = true;
        startFrames();
        return true;
    }

    public synchronized void close() {
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * The stand-in holds no native memory, so disposing is closing.
     */
    public void dispose() {
        close();
    }

    private void startFrames() {
        if (videoTrack == null || !remoteCandidateKnown || frameTimer != null || socket == null) {
            return;
        }
        Matcher size = SENT_IMAGE_SIZE.matcher(remoteDescription.description);
        if (!size.find()) {
            return;
        }
        final VideoTrack track = videoTrack;
        final int width = Integer.parseInt(size.group(1));
        final int height = Integer.parseInt(size.group(2));
        frameTimer = new Timer("PeerConnection-frames", true);
        frameTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                track.deliver(new VideoFrame(width, height));
            }
        }, 0, FRAME_INTERVAL_MS);
    }
}
