// Stand-in for org.webrtc.RendererCommon (Google's WebRTC library is not on Maven Central and its
// native code cannot load on a JVM).
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        /**
         * WebRTC also has SCALE_ASPECT_FILL and SCALE_ASPECT_BALANCED.
         */
        SCALE_ASPECT_FIT
    }
}
