// Stand-in for org.webrtc.VideoFrame (Google's WebRTC library is not on Maven Central and its native
// code cannot load on a JVM). The stand-in decodes no video, so a frame carries only its size; its
// frames are upright, so the rotated size is the size.
package org.webrtc;

public class VideoFrame {
    private final int width;
    private final int height;

    public VideoFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getRotatedWidth() {
        return width;
    }

    public int getRotatedHeight() {
        return height;
    }
}
