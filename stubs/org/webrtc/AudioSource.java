/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public class AudioSource {
    /**
     * Empty here, while WebRTC's AudioSource frees its native source on dispose.
     */
    public void dispose() {}
}
