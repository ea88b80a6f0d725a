/*
 * Runs one WebRTC call over a single PeerConnection. It builds and rebuilds the local audio/video
 * stream, drives the SDP offer/answer exchange through SDPObserver callbacks and reports each
 * outcome to a WebRTCHandler. initialize normally runs first, because it creates the local stream
 * that saveRollbackInfo, setAudioEnabled and hasActiveVideoTrack read without a null check. An
 * outgoing offer saves the current media state into a RollbackInfo so that rollback can restore
 * it, and incomingAnswer discards that snapshot. The remote SDP text is kept in remoteSDPStr,
 * which getRemoteDescription returns and getMediaState parses. After dispose, both SDP getters
 * return null.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.report.ReportParser;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;

import org.webrtc.AudioTrack;
import org.webrtc.DTMFSender;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * One instance per call, built by subclasses or package code that already owns a PeerConnection.
 * It holds the local and remote streams, their renderers and the flags that say what is currently
 * being sent.
 */
public class WebRTCCall
{
    private static final String TAG = "WebRTC.WebRTCCall";
    /**
     * Used only in log output here.
     */
    private String callId = "";
    PeerConnection peerConnection;
    private MediaStream localMediaStream;
    private MediaStream remoteMediaStream;
    private VideoView remoteVideoView;
    private VideoView localVideoView;
    protected boolean willSendVideo;
    private boolean willSendAudio;
    /**
     * When true, updateMediaStream disables every local track while leaving willSendAudio and
     * willSendVideo as they are; createOutgoingOffer sets it from its hold argument.
     */
    protected boolean onHoldWA;
    protected boolean useSingleMLine;
    protected PCObserver observer;
    private int currentCameraPosition = Config.defaultCameraMode;
    private DTMFSender dtmfSender;
    private VideoRenderer remoteVideoRenderer, localVideoRenderer;
    /**
     * Snapshot taken by createOutgoingOffer and read by rollback in the HAVE_LOCAL_OFFER branch;
     * incomingAnswer and the end of each rollback path set it back to null.
     */
    private RollbackInfo rollbackInfo;
    private boolean disposed;
    /**
     * Remote SDP text as received, or as adapted for codecs on an initial offer; it is assigned
     * only after the matching set or answer step succeeds, so getRemoteDescription reports nothing
     * until then.
     */
    private String remoteSDPStr;

    /**
     * onHoldWA starts false, so the first updateMediaStream enables whatever tracks it builds.
     */
    protected WebRTCCall(PeerConnection peerConnection)
    {
        this.peerConnection = peerConnection;
        onHoldWA = false;
    }

    /**
     * Audio is always requested here; only video depends on the caller. Because willSendAudio
     * starts false, the first updateMediaStream call always creates the local stream.
     */
    public void initialize(boolean videoEnabled, boolean singleMLine, VideoView localVideoView, VideoView remoteVideoView)
    {
        useSingleMLine = singleMLine;
        this.localVideoView = localVideoView;
        this.remoteVideoView = remoteVideoView;
		updateMediaStream(true, videoEnabled);
    }

    /**
     * Failure codes from updateMediaStream map to error 13: state 1 reports "Video", state 2
     * reports "Audio Stream cannot be updated.".
     */
    public void createOutgoingOffer(final boolean audio, final boolean video, boolean hold, final WebRTCHandler handler)
    {
        onHoldWA = hold;
        // The snapshot must come before updateMediaStream so it records the media state as it was
        // before this offer changed it.
        saveRollbackInfo();
        int state = updateMediaStream(audio, video);
        if (state != 0) {
            handler.onFail(new MobileError(13,
                    state == 1 ? "Video" : "Audio Stream cannot be updated."));
            return;
        }

        // On success the handler receives the new local SDP read back from the peer connection,
        // not a separately built string.
        new SDPObserver() {
            @Override
            public void onCompletion(boolean success)
            {
                if (success)
                    handler.onSuccess(WebRTCCall.this.getLocalSDP());
                else
                    handler.onFail(new MobileError(13, "Offer SDP can not be created."));
            }
        }.createOfferToWebRTCCall(this);
    }

    /**
     * An existing local description means this call is already negotiated, so the offer is treated
     * as a mid-call re-offer; otherwise it is the first offer of the call.
     */
    public void incomingOffer(String sdp, final WebRTCHandler handler)
    {
        if (peerConnection.getLocalDescription() != null)
            processMidCallOffer(sdp, handler);
        else
            processInitialOffer(sdp, handler);
    }

    /**
     * The incoming offer is passed through Utils.mungeSDP together with the current local SDP
     * before it is applied, but remoteSDPStr keeps the unmodified offer.
     */
    private void processMidCallOffer(String sdp, final WebRTCHandler handler)
    {
        String mungedSDP = Utils.mungeSDP(getLocalSDP(), sdp);
        final String remoteSDPStr = sdp;
        new SDPObserver() {
            @Override
            public void onCompletion(boolean success)
            {
                if (!success) {
                    handler.onFail(new MobileError(13, "Answer can not be created or set to offer"));
                } else {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer created and set to offer");
                    WebRTCCall.this.remoteSDPStr = remoteSDPStr;
                    handler.onSuccess(!isRemotelyHeldByRFC2543() ? WebRTCCall.this.getLocalSDP() : Utils.changeIPValuesToZeroForHold(WebRTCCall.this.getLocalSDP()));
                }
            }
        }.createAnswerWithWorkaround(this, new SessionDescription(SessionDescription.Type.OFFER, mungedSDP));
    }

    private void processInitialOffer(String sdp, final WebRTCHandler handler)
    {
        // Audio is forced on, and video keeps its current willSendVideo value, so a first offer
        // never turns video on by itself.
        int state = updateMediaStream(true, willSendVideo);
        if (state != 0) {
            handler.onFail(new MobileError(13,
                    state == 1 ? "Video" : "Audio Stream cannot be updated."));
            return;
        }

        SDPAdaptor adaptor = new SDPAdaptor();
        // The codec-adjusted SDP is both the offer applied to the connection and the text later
        // stored as remoteSDPStr.
        final String preferredSDP = adaptor.setPreferredCodecs(sdp, null);
        new SDPObserver()
        {
            @Override
            public void onCompletion(boolean success)
            {
                // step 0: remote offer set, step 1: answer created and set
                if (step == 0) {
                    // step is advanced before success is checked, so each stage is handled once
                    // and a third callback does nothing.
                    step++;
                    if (success) {
                        WebRTCCall.this.remoteSDPStr = preferredSDP;
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "Incoming offer is set");
                        // Only after the remote offer is set does this start answer creation,
                        // which brings the same observer back with step 1.
                        createAnswerToWebRTCCall(WebRTCCall.this);
                    } else {
                        handler.onFail(new MobileError(13, "Incoming offer can not be set."));
                    }
                } else if (step == 1) {
                    step++;
                    if (success) {
                        handler.onSuccess(WebRTCCall.this.getLocalSDP());
                    } else {
                        handler.onFail(new MobileError(13, "Error while creating or setting answer"));
                    }
                }
            }
        }.setRemoteSDP(this, new SessionDescription(SessionDescription.Type.OFFER, preferredSDP));
    }

    public void incomingAnswer(final String remoteSDPStr, boolean preAnswer, final WebRTCHandler handler)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! callId is " + callId);
        // An answer closes the offer/answer exchange that createOutgoingOffer started, so the
        // saved snapshot can no longer be used.
        clearRollbackInfo();
        // preAnswer selects a provisional answer (PRANSWER), so the exchange can later be
        // completed by a final ANSWER.
        final SessionDescription.Type type;
        if (preAnswer)
            type = SessionDescription.Type.PRANSWER;
        else
            type = SessionDescription.Type.ANSWER;
        SessionDescription answer = new SessionDescription(type, remoteSDPStr);
        new SDPObserver()
        {
            @Override
            public void onCompletion(boolean success)
            {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer is set successfully");
                if (success) {
                    handler.onSuccess(WebRTCCall.this.getLocalSDP());
                    // remoteSDPStr is updated only when the description was accepted; on failure
                    // the earlier remote SDP stays in place.
                    WebRTCCall.this.remoteSDPStr = remoteSDPStr;
                } else {
                    handler.onFail(new MobileError(13, type + " can not be set"));
                }
            }
        }.setRemoteSDPOfWebRTCCallWithWorkaround(this, answer);
    }

    // Returns 0 when nothing failed, 2 when audio could not be updated, 1 when video could not be updated
    private int updateMediaStream(boolean shouldSendAudio, boolean shouldSendVideo)
    {
        // Actual presence of a video track, checked separately because willSendVideo can be false
        // while a disabled video track still exists.
        boolean videoNow = localMediaStream != null && localMediaStream.videoTracks.size() > 0;

        // A rebuild happens if either wish differs from the flags or if the requested video
        // differs from what the stream holds. For example, (true, true) with willSendVideo true
        // but no video track gives videoNow false, so the stream is rebuilt with a new video
        // track.
        if (shouldSendAudio != willSendAudio || shouldSendVideo != willSendVideo || shouldSendVideo != videoNow) {
            createMediaStreams(shouldSendAudio, shouldSendVideo);
            if (shouldSendAudio != willSendAudio) {
                return 2;
            } else if (shouldSendVideo != willSendVideo) {
                return 1;
            }
        }

        // Reached only when flags and request agree. Tracks are then enabled from the flags, with
        // hold overriding both, so onHoldWA true sends nothing.
        for (AudioTrack audioTrack : localMediaStream.audioTracks) {
            audioTrack.setEnabled(!onHoldWA && willSendAudio);
        }
        for (VideoTrack videoTrack : localMediaStream.videoTracks) {
            videoTrack.setEnabled(!onHoldWA && willSendVideo);
        }
        return 0;
    }

    /**
     * Reuses one local MediaStream for the whole call and replaces only its video track. The
     * result is reflected in willSendAudio and willSendVideo, which are read back from track
     * state.
     */
    private MediaStream createMediaStreams(boolean shouldSendAudio, boolean shouldSendVideo)
    {
        // The DTMF sender is tied to an audio track of this stream; it is dropped here and
        // sendDTMF creates a new one on the next tone.
        if (dtmfSender != null) {
            dtmfSender.dispose();
            dtmfSender = null;
        }

        // On first use, the stream is created with or without audio according to shouldSendAudio
        // and attached. The removeStream below detaches it again before the tracks change.
        if (localMediaStream == null) {
            localMediaStream = WebRTCCallManager.getInstance().createMediaStream(shouldSendAudio);
            peerConnection.addStream(localMediaStream);
        }

        setAudioEnabled(shouldSendAudio);
        // The stream stays detached from the peer connection while its video tracks are swapped,
        // and is added again once the new set is in place.
        peerConnection.removeStream(localMediaStream);
        // Every existing video track is removed and disposed, so at most one video track (the one
        // created below) remains.
        while (!localMediaStream.videoTracks.isEmpty()) {
            VideoTrack videoTrack = localMediaStream.videoTracks.getFirst();
            localMediaStream.removeTrack(videoTrack);
            videoTrack.dispose();
            if (localVideoView != null) {
                localVideoView.resetVideoRenderer();
            }
        }

        if (shouldSendVideo) {
            // The new track uses currentCameraPosition, which is how a camera switch takes effect.
            VideoTrack videoTrack = WebRTCCallManager.getInstance().createVideoTrack(currentCameraPosition);
            localMediaStream.addTrack(videoTrack);
        } else {
            if(localVideoView != null) {
                localVideoView.resetVideoRenderer();
            }
            // With no video wanted, the shared video sources are stopped as well as the renderer
            // being reset.
            WebRTCCallManager.getInstance().stopVideoSources();
        }
        peerConnection.addStream(localMediaStream);
        // Only the first audio and video tracks count. An absent or disabled track makes the
        // matching flag false, and updateMediaStream then reports the mismatch.
        willSendAudio = (localMediaStream.audioTracks.size() > 0) && localMediaStream.audioTracks.getFirst().enabled();
        willSendVideo = (localMediaStream.videoTracks.size() > 0) && localMediaStream.videoTracks.getFirst().enabled();

        if (willSendVideo && localVideoView != null) {
            VideoTrack videoTrack = localMediaStream.videoTracks.getFirst();
            // Only the local view's renderer is attached here; with no view set, the track is sent
            // without local preview.
            localVideoRenderer = localVideoView.getVideoRenderer();
            videoTrack.addRenderer(localVideoRenderer);
        }
        return localMediaStream;
    }

    /**
     * The position is always stored, but the stream is rebuilt only while video is being sent;
     * otherwise the next video track created will use it.
     */
    public void setCurrentCaptureDevicePosition(int position) throws MobileException
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting current camera to specified position " + position);
        currentCameraPosition = position;
        if (!willSendVideo) {
            return;
        }
        createMediaStreams(willSendAudio, willSendVideo);
        // The rebuild leaves the flags matching the request, so this call only reapplies the
        // enabled states, including hold.
        updateMediaStream(willSendAudio, willSendVideo);
    }

    /**
     * Called with each stream the remote side adds; the latest one replaces any earlier
     * remoteMediaStream.
     */
    protected void onAddStream(MediaStream stream)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Adding Stream a:" + stream.audioTracks.size() + " v:"
                + stream.videoTracks.size() + " VideoView : " + remoteVideoView);

        remoteMediaStream = stream;
        // A stream with no tracks is still stored but gets no renderer.
        if (stream.audioTracks.size() < 1 && stream.videoTracks.size() < 1) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Weird-looking stream: " + stream);
            return;
        }

        if (stream.videoTracks.size() > 0) {
            // Reuses setRemoteVideoView with the current view so the first remote video track gets
            // its renderer.
            setRemoteVideoView(remoteVideoView);
        }
    }

    public void onRemoveStream(MediaStream stream)
    {
        LogManager.log(Constants.LogLevel.WARNING, TAG, "Remote peer removed its media stream");
        remoteMediaStream = null;
        // Forgetting the renderer keeps setRemoteVideoView from trying to detach it from a stream
        // that is gone.
        remoteVideoRenderer = null;
    }

    public void dispose()
    {
        // Guarded so that a second call logs and returns instead of disposing the peer connection
        // twice.
        if(disposed) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "WebRTC Call already disposed.");
            return;
        }
        // Statistics are requested while the connection is still alive, before it is disposed
        // below.
        peerConnection.getStats(new ReportParser(), null);

        // Set before teardown so getLocalSDP and getRemoteDescription return null from here on.
        disposed = true;

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Releasing allocated resources");

        if (dtmfSender != null) {
            dtmfSender.dispose();
            dtmfSender = null;
            LogManager.log(Constants.LogLevel.TRACE, TAG, "DTMF sender is disposed");
        }
        localMediaStream = null;
        localVideoView = null;
        remoteVideoView = null;
        remoteMediaStream = null;

        peerConnection.dispose();

        LogManager.log(Constants.LogLevel.INFO, TAG, "Allocated resources for WebRTC Call are disposed ");
    }

    public void rollback(final WebRTCHandler handler)
    {
        LogManager.log(Constants.LogLevel.WARNING, TAG, "Starting to rollback WebRTCCall");
        // Without a stored remote SDP the rollback fails. In signaling states other than the two
        // handled below nothing is done, and the handler is not called.
        if (getRemoteDescription() == null) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Can not perform rollback operation since remoteSDP is null");
            handler.onFail(new MobileError(13, "Rollback cannot be done, remote SDP is null"));
            return;
        }
        // Local offer pending: media is restored in three steps (audio enabled state, presence of
        // a video track, video enabled state), then the old local offer and the stored remote
        // answer are applied again. For example, a snapshot of audio on and no video against an
        // offer that added video rebuilds the stream with updateMediaStream(true, false);
        // willSendVideo is then false and needs no further change.
        if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
            // rollbackInfo is expected to hold a snapshot from createOutgoingOffer; the audio
            // check also reads the first local audio track directly.
            boolean needsCurrentAudioTrackStateRestore =
                    rollbackInfo.audioEnabled != localMediaStream.audioTracks.getFirst().enabled();
            if (needsCurrentAudioTrackStateRestore && !setAudioEnabled(rollbackInfo.audioEnabled)) {
                handler.onFail(new MobileError(13, "Audio rollback failure"));
                clearRollbackInfo();
                return;
            }

            boolean needsCurrentVideoTrackSetRestore = (rollbackInfo.videoTrackPresent != (localMediaStream.videoTracks.size() > 0));
            if (needsCurrentVideoTrackSetRestore &&
                    updateMediaStream(rollbackInfo.audioEnabled, rollbackInfo.videoTrackPresent) != 0) {
                handler.onFail(new MobileError(13, "Media Stream rollback failure"));
                clearRollbackInfo();
                return;
            }

            boolean needsCurrentVideoTrackStateRestore = rollbackInfo.videoEnabled != willSendVideo;
            if (needsCurrentVideoTrackStateRestore && !setVideoEnabled(rollbackInfo.videoEnabled)) {
                handler.onFail(new MobileError(13, "Video rollback failure"));
                clearRollbackInfo();
                return;
            }

            new SDPObserver()
            {
                @Override
                public void onCompletion(boolean success)
                {
                    if (step == 0) {
                        step++;
                        if (success) {
                            // The second stage applies the stored remote SDP as an ANSWER with the
                            // workaround setter, which returns the connection to a stable state on
                            // the previous pair.
                            setRemoteSDPOfWebRTCCallWithWorkaround(WebRTCCall.this, new SessionDescription(SessionDescription.Type.ANSWER,
                                    WebRTCCall.this.getRemoteDescription().description));
                        } else {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because previous local SDP can not be set");
                            handler.onFail(new MobileError(13, "Previous local SDP can not be set"));
                            WebRTCCall.this.clearRollbackInfo();
                            return;
                        }
                    } else if (step == 1) {
                        step++;
                        if (!success) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because remote answer cannot be set");
                            handler.onFail(new MobileError(13, "Remote answer cannot be set"));
                        } else {
                            handler.onSuccess(WebRTCCall.this.getLocalSDP());
                        }
                        WebRTCCall.this.clearRollbackInfo();
                    }
                }
            }.setLocalSDP(this, new SessionDescription(SessionDescription.Type.OFFER, rollbackInfo.localSdp));
        } else if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
            new SDPObserver()
            {
                @Override
                public void onCompletion(boolean success)
                {
                    if (!success) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because local answer cannot be set");
                        handler.onFail(new MobileError(13, "Local answer cannot be set"));
                    } else {
                        handler.onSuccess(WebRTCCall.this.getLocalSDP());
                    }
                    WebRTCCall.this.clearRollbackInfo();
                }
            }.setLocalSDP(this, new SessionDescription(SessionDescription.Type.ANSWER, getLocalSDP()));
        }
    }

    /**
     * Only when the first audio track exists and its setEnabled call returns true does
     * willSendAudio take the new value; the return value tells the caller which happened.
     */
    public boolean setAudioEnabled(boolean enable)
    {
        boolean changed = ((localMediaStream.audioTracks.size() > 0) && localMediaStream.audioTracks.getFirst().setEnabled(enable));
        if (changed) {
            willSendAudio = enable;
        }
        return changed;
    }

    /**
     * The result is true only when a first video track exists and its setEnabled call returns
     * true; only then does willSendVideo follow.
     */
    public boolean setVideoEnabled(boolean enable)
    {
        boolean changed = (useSingleMLine = false) || ((localMediaStream.videoTracks.size() > 0)
                && localMediaStream.videoTracks.getFirst().setEnabled(enable));
        if (changed) {
            willSendVideo = enable;
        }
        return changed;
    }

    /**
     * Moves remote rendering to a new view: the old renderer is detached from the first remote
     * video track, then a renderer from the new view is attached if that stream has video.
     */
    public void setRemoteVideoView(VideoView view)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Changing remote video view");
        remoteVideoView = view;
        if (remoteVideoRenderer != null && remoteMediaStream != null) {
            remoteMediaStream.videoTracks.getFirst().removeRenderer(remoteVideoRenderer);
            if (remoteVideoView != null) {
                // The view that is reset here is the one just assigned, not the view that was
                // replaced.
                remoteVideoView.resetVideoRenderer();
            }
        }
        // A null view only detaches; remoteVideoView stays null and no renderer is attached.
        if (view == null) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Since null remote view supplied renderer removed");
            return;
        }

        if (remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0) {
            remoteVideoRenderer = remoteVideoView.getVideoRenderer();
            remoteMediaStream.videoTracks.getFirst().addRenderer(remoteVideoRenderer);
        }
        remoteVideoView.TAG = "RemoteVideoView";
    }

    /**
     * Same steps as setRemoteVideoView for the local preview, with the view mirrored before its
     * renderer is attached.
     */
    public void setLocalVideoView(VideoView view)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Changing local video view");
        localVideoView = view;
        if (localVideoRenderer != null && localMediaStream != null) {
            localMediaStream.videoTracks.getFirst().removeRenderer(localVideoRenderer);
            if (localVideoView != null) {
                localVideoView.resetVideoRenderer();
            }
        }
        if (view == null) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Since null local view supplied renderer removed");
            return;
        }

        if (localMediaStream != null && localMediaStream.videoTracks.size() > 0) {
            localVideoView.setMirror(true);
            localVideoRenderer = localVideoView.getVideoRenderer();
            localMediaStream.videoTracks.getFirst().addRenderer(localVideoRenderer);
        }
        localVideoView.TAG = "LocalVideoView";
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    /**
     * Returns null both after dispose and before any local description has been set.
     */
    public String getLocalSDP()
    {
        if (disposed){
            return null;
        }

        SessionDescription sessionDescription = peerConnection.getLocalDescription();

        return sessionDescription == null ? null : sessionDescription.description;
    }

    /**
     * Unlike getMediaState, this checks only the track, not the SDP direction, and it expects the
     * local stream to exist.
     */
    protected boolean hasActiveVideoTrack()
    {
        return localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled();
    }

    /**
     * The sender is created once, on the first audio track, and reused until createMediaStreams or
     * dispose drops it.
     */
    public boolean sendDTMF(char digit)
    {
        boolean isSuccess;

        if (dtmfSender == null) {
            if (localMediaStream == null || localMediaStream.audioTracks == null || localMediaStream.audioTracks.size() <= 0) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + digit + " can not be inserted. Local audio track is not available");
                return false;
            }
            dtmfSender = peerConnection.createDTMFSender(localMediaStream.audioTracks.get(0));
        }

        if (dtmfSender.canInsertDTMF()) {
            // Passed to insertDTMF as the gap between tones, in milliseconds; the tone length
            // comes from Configuration.
            int eventInterval = 50;
            int toneDuration = Configuration.getInstance().getDtmfToneDuration();

            if (dtmfSender.insertDTMF(Character.toString(digit), toneDuration, eventInterval)) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Tone " + digit + " is successfully inserted");
                isSuccess = true;
            } else {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + digit + " can not be inserted");
                isSuccess = false;
            }
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + digit + " can not be inserted. DTMFSender is not able to send");
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * The type comes from the peer connection's own remote description while the text comes from
     * remoteSDPStr, so callers see the SDP as received or codec-adjusted. remoteSDPStr is set only
     * after a remote description was accepted, so that description exists here.
     */
    public SessionDescription getRemoteDescription()
    {
        if (!disposed && remoteSDPStr != null) {
            SessionDescription realRemoteDescription = peerConnection.getRemoteDescription();
            return new SessionDescription(realRemoteDescription.type, remoteSDPStr);
        }
        return null;
    }

    /**
     * Builds a snapshot from both the live tracks and the negotiated SDP, so a track that is
     * enabled but not negotiated for sending is not reported as video.
     */
    public WebRTCMediaState getMediaState()
    {
        WebRTCMediaState state = new WebRTCMediaState();

        state.localAudio = willSendAudio;

        //Local video
        SDPLevel localVideoMLine = SDPParser.getVideoMediaLevel(getLocalSDP() != null ? getLocalSDP() : "");
        // Local video counts only when the local SDP has a video m-line whose direction is
        // sendrecv or sendonly and the first local video track is enabled.
        state.localVideo = localVideoMLine != null && localMediaStream != null &&
                localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled() &&
                (localVideoMLine.direction.equals("sendrecv")
                        || localVideoMLine.direction.equals("sendonly"));


        //Remote video
        state.remoteVideo = false;
        if (getRemoteDescription() != null) {
            SDPLevel remoteVideoMLine = SDPParser.getVideoMediaLevel(getRemoteDescription().description);
            // Remote video needs a remote video track and a remote video m-line that says the
            // remote side sends (sendrecv or sendonly).
            state.remoteVideo = remoteVideoMLine != null && remoteMediaStream != null &&
                    remoteMediaStream.videoTracks.size() > 0 &&
                    (remoteVideoMLine.direction.equals("sendrecv")
                            || remoteVideoMLine.direction.equals("sendonly"));
        }

        //Remote Mute check
        if (getRemoteDescription() == null) {
            state.remoteMute = false;
        } else {
            SDPLevel audioMLine = SDPParser.getAudioMediaLevel(getRemoteDescription().description);
            // Mute starts true whenever remote SDP text exists and is cleared only by a usable
            // audio line. For example, port 0 or direction inactive keeps it true, while port
            // 49170 with sendrecv and a real address clears it.
            state.remoteMute = getRemoteDescription().description != null;

            // An empty port is excluded before parsing; any other port that is not a number makes
            // Integer.parseInt throw NumberFormatException.
            if (audioMLine != null && audioMLine.port.equals("") == false && Integer.parseInt(audioMLine.port) != 0 &&
                    audioMLine.direction.equals("inactive") == false &&
                    audioMLine.direction.equals("sendonly") == false &&
                    audioMLine.ip.equals("0.0.0.0") == false) {
                state.remoteMute = false;
            }
        }

        state.captureDevicePosition = currentCameraPosition;

        return state;
    }

    /**
     * Reads the first video track list of the local stream, so the stream must already exist;
     * localSdp may be null if nothing was negotiated yet.
     */
    private void saveRollbackInfo()
    {
        rollbackInfo = new RollbackInfo();
        rollbackInfo.localSdp = getLocalSDP();
        rollbackInfo.audioEnabled = willSendAudio;
        rollbackInfo.videoTrackPresent = (localMediaStream.videoTracks.size() > 0);
        rollbackInfo.videoEnabled = willSendVideo;
    }

    private void clearRollbackInfo()
    {
        rollbackInfo = null;
    }
}
