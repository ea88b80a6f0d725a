/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public class DataChannel {
    private final String label;

    /**
     * Keeps just a label, whereas WebRTC's DataChannel wraps a native channel.
     */
    DataChannel(String label) { this.label = label; }

    public String label() { return label; }
}
