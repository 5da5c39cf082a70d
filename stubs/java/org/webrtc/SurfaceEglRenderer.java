// Stand-in for org.webrtc.SurfaceEglRenderer (Google's WebRTC library is not on Maven Central and
// its native code cannot load on a JVM). There is no EGL on a JVM and the stand-in's frames carry no
// pixels, so nothing is drawn: the surface callbacks and frames are taken and dropped.
package org.webrtc;

import android.view.Surface;
import android.view.SurfaceHolder;

public class SurfaceEglRenderer implements SurfaceHolder.Callback, VideoSink {

    public SurfaceEglRenderer(String name) {
    }

    public void createEglSurface(Surface surface) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
