// Stand-in for org.webrtc.SessionDescription (Google's WebRTC library is not on Maven Central and its
// native code cannot load on a JVM).
package org.webrtc;

public class SessionDescription {
    public enum Type {
        /**
         * WebRTC's enum also has PRANSWER.
         */
        OFFER, ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
