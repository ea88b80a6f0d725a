/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public class DTMFSender {
    private final AudioTrack track;
    private String tones = "";

    DTMFSender(AudioTrack track) { this.track = track; }

    public boolean canInsertDTMF() { return track != null && track.enabled(); }

    /** Accepts 0-9, A-D, * and # (and ',' as a pause). */
    public boolean insertDTMF(String tones, int duration, int interToneGap) {
        if (!tones.matches("[0-9A-Da-d*#,]*") || duration < 40) return false;
        // Nothing plays and interToneGap is ignored; the string only waits for tones().
        this.tones = tones;
        return true;
    }

    public String tones() { return tones; }
    public void dispose() {}
}
