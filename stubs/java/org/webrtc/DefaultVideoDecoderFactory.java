// Stand-in for org.webrtc.DefaultVideoDecoderFactory (Google's WebRTC library is not on Maven Central
// and its native code cannot load on a JVM). The stand-in decodes no video, so the renderer's EGL
// context is not needed.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
