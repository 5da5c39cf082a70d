// Stand-in for org.webrtc.VideoSink (Google's WebRTC library is not on Maven Central and its native
// code cannot load on a JVM).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
