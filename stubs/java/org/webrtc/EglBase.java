// Stand-in for org.webrtc.EglBase (Google's WebRTC library is not on Maven Central and its native
// code cannot load on a JVM). There is no EGL here: the context is only a token that ties a renderer
// to the EglBase it was made with.
package org.webrtc;

public class EglBase {

    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /**
     * Holds no EGL display or surface, so there is nothing to free.
     */
    public void release() {
    }
}
