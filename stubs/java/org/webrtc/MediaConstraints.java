// Stand-in for org.webrtc.MediaConstraints (Google's WebRTC library is not on Maven Central and its
// native code cannot load on a JVM).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Unlike WebRTC's MediaConstraints, there is no optional list here.
     */
    public final List<KeyValuePair> mandatory = new ArrayList<>();
}
