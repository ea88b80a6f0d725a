/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() { return id; }
    public boolean enabled() { return enabled; }

    /**
     * Always returns true, unlike WebRTC, which returns the native result.
     */
    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {}
}
