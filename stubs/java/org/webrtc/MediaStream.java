// Stand-in for org.webrtc.MediaStream (Google's WebRTC library is not on Maven Central and its native
// code cannot load on a JVM).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<VideoTrack> videoTracks = new ArrayList<>();
}
