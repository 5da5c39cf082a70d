// Stand-in for org.webrtc.SdpObserver (Google's WebRTC library is not on Maven Central and its native
// code cannot load on a JVM).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    /**
     * WebRTC's interface also has onSetSuccess and onCreateFailure.
     */
    void onSetFailure(String error);
}
