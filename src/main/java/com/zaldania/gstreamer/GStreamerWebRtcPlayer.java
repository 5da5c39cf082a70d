/*
 * Bridges a WebRTC video player to a native GStreamer library. The base class runs the signaling
 * connection, and each signaling event (server connected, closed or failed, SDP answer, remote ICE
 * candidate) is forwarded to a native method. Native code calls back into this class to send its
 * SDP offer and local ICE candidates through the base class. Remote candidates that arrive before
 * the SDP answer are buffered, then flushed right after the answer reaches native code; each
 * connect starts a fresh buffer. Native per-instance data is created in the constructor and freed
 * in dispose, and the display surface comes from SurfaceHolder callbacks.
 */
package com.zaldania.gstreamer;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaldania.aeryonconnect.datasources.AdsVideoSignalConnection;
import com.zaldania.webrtc.WebRtcPlayer;

import java.util.ArrayList;
import java.util.List;

// This class inherits from WebRtcPlayer to reuse its common signaling server code,
// but reimplements all the features that depend on GStreamer.
public class GStreamerWebRtcPlayer extends WebRtcPlayer implements SurfaceHolder.Callback {

    /**
     * Java code in this class never reads or writes this field.
     */
    private long custom_data_ptr; // Used by native code

    private boolean sentOffer;
    /**
     * Non-null until the SDP answer of the current connection is applied; null afterwards means remote candidates go
     * straight to native code.
     */
    private List<QueuedIceCandidate> queuedRemoteCandidates = new ArrayList();

    static {
        // Load the native player library.
        System.loadLibrary("gstplayer");
        // Runs once when the class loads, after the library load, because the native method can
        // only be linked once the library is loaded.
        nativeWebRtcClassInit();
    }

    public GStreamerWebRtcPlayer() {
        // Allocates this instance's native data; dispose frees it.
        nativeWebRtcNewData();
    }

    @Override
    public void connect(AdsVideoSignalConnection conn) {
        // A fresh list per connection makes candidates of the new session wait for its own answer;
        // without it, a list left null by an earlier answer would pass candidates straight
        // through.
        queuedRemoteCandidates = new ArrayList();
        // The native side is told to connect before the base class starts signaling.
        nativeWebRtcConnect();
        super.connect(conn);
    }

    @Override
    public void close() {
        // Native teardown happens first, then the base class closes signaling.
        nativeWebRtcDisconnect();
        super.close();
    }

    @Override
    public void dispose() {
        // Frees the native data allocated in the constructor.
        nativeWebRtcFinalizeData();
    }

    /**
     * Holds one remote candidate until the answer arrives; only candidate and sdpMLineIndex are
     * forwarded when drained.
     */
    private class QueuedIceCandidate {
        String candidate;
        String sdpMid;
        long sdpMLineIndex;
    }

    /**
     * Nothing is done here; Android calls surfaceChanged at least once after creation, and that
     * call passes the surface.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs again on every size or format change, so native code always gets the holder's
        // current surface.
        setSurface(holder.getSurface());
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Null tells native code there is no longer a surface to draw on.
        setSurface((Surface) null);
    }

    /**
     * A null view is ignored; otherwise this object registers for holder callbacks and also passes
     * the holder's current surface right away.
     */
    public void setSurface(SurfaceView surface) {
        if (surface != null) {
            surface.getHolder().addCallback(this);
            setSurface(surface.getHolder().getSurface());
        }
    }

    private void setSurface(Surface surface){
        nativeWebRtcSetDisplaySurface(surface);
    }

    public void setSignallingServer(String server) {
        super.setSignallingServer(server);
        // Base class first, then native code, both with the same server string.
        nativeWebRtcSetSignallingServer(server);
    }

    // Native methods

    private static native void nativeWebRtcClassInit();
    private native void nativeWebRtcNewData();
    private native void nativeWebRtcFinalizeData();

    private native void nativeWebRtcSetSignallingServer(String server);
    private native void nativeWebRtcConnect();
    private native void nativeWebRtcDisconnect();
    private native void nativeWebRtcServerClosed();
    private native void nativeWebRtcServerConnected();
    private native void nativeWebRtcOnSdpAnswer(String sdp);
    private native void nativeWebRtcOnIceCandidate(String candidate, long sdp_m_line_index);
    private native void nativeWebRtcSetDisplaySurface(Surface surface);

    @Override
    protected void onSocketFailure() { nativeWebRtcServerClosed(); }

    @Override
    protected void onSocketClosed() { nativeWebRtcServerClosed(); }

    @Override
    protected void onInit() {
        // Tells native code that the signaling server is connected.
        nativeWebRtcServerConnected();
    }

    @Override
    protected void onSdpAnswer(String sdp) {
        // The answer is applied first; drainCandidates must follow, since queued candidates are
        // only sent to native code after it.
        nativeWebRtcOnSdpAnswer(sdp);
        drainCandidates();
    }

    @Override
    protected void onIceCandidate(String candidate, String mLineIndex, long mLineNumber) {
        // Remote candidates are queued until the SDP answer has been applied.
        if (queuedRemoteCandidates == null) {
            // Only the numeric line index reaches native code; the mid string is not used on this
            // path.
            nativeWebRtcOnIceCandidate(candidate, mLineNumber);
        } else {
            QueuedIceCandidate newCandidate = new QueuedIceCandidate();
            newCandidate.candidate = candidate;
            newCandidate.sdpMid = mLineIndex;
            newCandidate.sdpMLineIndex = mLineNumber;
            queuedRemoteCandidates.add(newCandidate);
        }
    }

    /**
     * Sends queued candidates in arrival order, then sets the list to null so later ones bypass
     * the queue; a second answer in the same connection finds null and does nothing.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for(QueuedIceCandidate candidate : queuedRemoteCandidates) {
                nativeWebRtcOnIceCandidate(candidate.candidate, candidate.sdpMLineIndex);
            }
            // After draining once, just deliver candidates as usual.
            queuedRemoteCandidates = null;
        }
    }

    // Called by the native code
    private void onWebRtcSendIceCandidate(String candidate, long sdpMLineIndex) {
        // The mid sent with every local candidate is the fixed string "video0".
        sendIceCandidate(candidate, "video0", sdpMLineIndex);
    }

    private void onWebRtcSendSdpOffer(String offer) {
        // Called from native code with the local SDP offer, which goes out through the base class.
        sendSdpOffer(offer);
    }
}
