// Stand-in for org.webrtc.PeerConnectionFactory (Google's WebRTC library is not on Maven Central and
// its native code cannot load on a JVM). There is no native library to load; the factory makes the
// plain PeerConnection of this stand-in.
package org.webrtc;

import android.content.Context;

import java.util.List;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        private InitializationOptions() {
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        /**
         * The factory is ignored here, while WebRTC decodes received video with it.
         */
        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory decoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    private PeerConnectionFactory() {
    }

    /**
     * This does nothing here, while WebRTC's initialize loads the native library and must come
     * before builder().
     */
    public static void initialize(InitializationOptions options) {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The stand-in gathers only a host candidate, so ICE servers are not used.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    /**
     * The stand-in holds no native memory, so there is nothing to free.
     */
    public void dispose() {
    }
}
