// Stand-in for org.webrtc.VideoTrack (Google's WebRTC library is not on Maven Central and its native
// code cannot load on a JVM): hands each frame of the remote video to its sinks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack() {
    }

    public void addSink(VideoSink sink) {
        // A sink added twice gets each frame twice, while WebRTC ignores the repeat.
        sinks.add(sink);
    }

    void deliver(VideoFrame frame) {
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
