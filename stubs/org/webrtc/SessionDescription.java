/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public class SessionDescription {
    public enum Type { OFFER, PRANSWER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
