/*
 * Delegate that PeerConnectionObserver attaches to a remote stream. It logs audio track changes.
 * For video changes it edits the video track list of call.remoteMediaStream and re-attaches the
 * call's remote view, so rendering follows the current track.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.view.VideoView;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamDelegate;
import org.webrtc.VideoTrack;

final class RemoteStreamObserver implements MediaStreamDelegate {

    private String logTag = "MediaStreamObserver";
    private WebRTCCall call;

    /**
     * Refreshes at once so the view attaches to the stream just stored on the call.
     */
    RemoteStreamObserver(WebRTCCall call) {
        this.call = call;
        refreshRemoteVideoView();
    }

    @Override
    public final void onRemoveAudioTrack(AudioTrack remoteAudioTrack) {
        LogManager.log(LogLevel.INFO, logTag, "Remote peer removed audio track: " + remoteAudioTrack.id());
    }

    @Override
    public final void onAddAudioTrack(AudioTrack remoteAudioTrack) {
        LogManager.log(LogLevel.INFO, logTag, "Remote peer added audio track: " + remoteAudioTrack.id());
    }

    @Override
    public final void onRemoveVideoTrack(VideoTrack remoteVideoTrack) {
        LogManager.log(LogLevel.INFO, logTag, "Remote peer removed video track: " + remoteVideoTrack.id());
        if(this.call.remoteMediaStream!=null) {
            // Only the removed track is dropped, so a newer track that replaced it stays shown.
            this.call.remoteMediaStream.videoTracks.remove(remoteVideoTrack);
            refreshRemoteVideoView();
        }
    }

    @Override
    public final void onAddVideoTrack(VideoTrack remoteVideoTrack) {
        LogManager.log(LogLevel.INFO, logTag, "Remote peer added video track: " + remoteVideoTrack.id());
        // Clearing first keeps at most one remote video track, so the newest one added replaces
        // any earlier one. Unlike removal, this relies on call.remoteMediaStream being set.
        call.remoteMediaStream.videoTracks.clear();
        call.remoteMediaStream.videoTracks.add(remoteVideoTrack);
        refreshRemoteVideoView();

    }

    // Re-attaches the remote view so it picks up the current video tracks
    private void refreshRemoteVideoView(){
        // Read into a local first so the same view instance is given back after the null call.
        VideoView vw = call.remoteVideoView;
        call.setRemoteVideoView(null);
        call.setRemoteVideoView(vw);


    }
}
