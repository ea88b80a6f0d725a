/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {
    public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
    private final String label;
    private MediaStreamDelegate delegate;

    MediaStream(String label) { this.label = label; }

    public String label() { return label; }

    public boolean addTrack(AudioTrack track) { return audioTracks.add(track); }

    public boolean addTrack(VideoTrack track) {
        videoTracks.add(track);
        if (delegate != null) delegate.onAddVideoTrack(track);
        return true;
    }

    public boolean removeTrack(VideoTrack track) {
        boolean removed = videoTracks.remove(track);
        if (removed && delegate != null) delegate.onRemoveVideoTrack(track);
        return removed;
    }

    public void setMediaStreamDelegate(MediaStreamDelegate delegate) { this.delegate = delegate; }

    /**
     * Only empties the track lists and does not dispose the tracks, unlike WebRTC, which also
     * disposes each track and frees the native stream.
     */
    public void dispose() {
        audioTracks.clear();
        videoTracks.clear();
    }
}
