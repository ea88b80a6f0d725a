/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public interface MediaStreamDelegate {
    void onAddAudioTrack(AudioTrack track);
    void onRemoveAudioTrack(AudioTrack track);
    void onAddVideoTrack(VideoTrack track);
    void onRemoveVideoTrack(VideoTrack track);
}
