/*
 * Wraps one WebRTC peer connection for a call: it builds the local audio and video stream,
 * negotiates SDP offers and answers, can roll back a pending negotiation, and reports media state
 * to a call interface. Public calls such as createOffer, incomingOffer and
 * setLocalOfferRemoteAnswer set up media and constraints, then start an SdpNegotiator. The
 * package-private createOffer, createAnswer, setLocalDescription and setRemoteDescription methods
 * hand a negotiator to the peer connection as its observer, and results come back through
 * WebRTCHandler callbacks. Shared state includes the disposed flag that guards every
 * peer-connection call, the last remote SDP, the rollback snapshot and queued ICE candidates.
 * initialize must run before any negotiation, because it creates the local stream and the EGL
 * context that the video views use.
 */
package com.ixroto.mobile.core.WebRTC;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.report.ReportParser;
import com.ixroto.mobile.core.WebRTC.sdp.SDPActions;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.SMSurfaceViewRenderer;
import com.ixroto.mobile.core.WebRTC.view.SMSurfaceViewRendererListener;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DTMFSender;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

public class WebRTCCall implements SMSurfaceViewRendererListener {
    /**
     * The constant TAG.
     */
    private static final String TAG = "WebRTC.WebRTCCall";

    /**
     * The Call id.
     */
    private String callId = "";

    /**
     * Webrtc handler interface
     */
    private WebRTCCallInterface webRTCCallInterface;

    /**
     * The peer connection.
     */
    private PeerConnection peerConnection;

    /**
     * The used media stream for call
     */
    private MediaStream localMediaStream;
    /**
     * Package-private. Within this class it is only read, for rendering and media state, or
     * cleared during disposal.
     */
    MediaStream remoteMediaStream;

    /**
     * When true, media constraints request multiplexing on a single m-line. It is forced to false
     * as soon as video is captured or an incoming offer carries an m=video line.
     */
    private boolean useSingleMLine;

    /**
     * Renderers wrap the views' SMSurfaceViewRenderer and are attached to the first video track of
     * each stream. They are detached before a view is replaced, so one track never feeds a
     * released surface.
     */
    private VideoRenderer localVideoRenderer;
    private VideoRenderer remoteVideoRenderer;
    private VideoView localVideoView;
    VideoView remoteVideoView;

    /**
     * Observer instance
     */
    protected PeerConnectionObserver observer;

    /**
     * MediaConstraints used in this call.
     */
    private MediaConstraints mediaConstraints;

    /**
     * The last received sdp.
     */
    private String lastRemoteSDP;

    /**
     * The Dtmf sender.
     */
    private DTMFSender dtmfSender;

    /**
     * Position 1 is treated as the front camera: it sets local mirroring and the camera-switch
     * result. Screen sharing keeps this value so camera capture can resume at it.
     */
    private int currentCameraPosition = Config.defaultCameraMode;
    private Camera.Size currentVideoResolution = Config.videoResolution;


    /**
     * Snapshot taken before a local media or SDP change: the local SDP text, audio state and video
     * state. rollback restores it, and a successful answer or any finished rollback clears it.
     */
    private MediaState rollbackInfo;

    /**
     * Non-null means video comes from screen sharing instead of the camera. createMediaStreams and
     * setCaptureDevice check this value first.
     */
    private Intent mediaProjectionPermissionResultData;
    /**
     * Hold flag. While it is true, incoming offers are answered with audio and video disabled, and
     * a peer-connection reset rebuilds the stream without media.
     */
    boolean onHoldWA;
    /**
     * Set by disposePeerConnection and cleared again by resetPeerConnection. While it is true,
     * negotiation entry points return at once and the SDP getters return null.
     */
    private boolean disposed;

    /**
     * Created once in initialize and shared by the local and remote renderers, so both views draw
     * from the same EGL context.
     */
    private EglBase eglBase;
    /**
     * Filled while disposing, so getRTPStatistics can still report after the peer connection is
     * gone.
     */
    private StatsReport[] lastStatsReport = null;

    /**
     * Each map uses the keys candidate, sdpMid and sdpMLineIndex. Candidates wait here until both
     * a local and a remote SDP exist.
     */
    private ArrayList<HashMap<String, Object>> cachedIceCandidates = new ArrayList<>();

    /**
     * Set by resetPeerConnection. The next setWebRTCCallInterface call is then ignored once and
     * the flag cleared, so the current interface is kept.
     */
    private boolean isRestartingPeerConnection;

    /**
     * Instantiates a new Peer connection.
     *
     * @param pc                the PeerConnection instance for this WebRTCCall
     * @param webRTCCallInterface the call listener
     */
    protected WebRTCCall(PeerConnection pc, WebRTCCallInterface webRTCCallInterface) {
        this.webRTCCallInterface = webRTCCallInterface;
        this.peerConnection = pc;
        // A new call starts off hold, so the first incoming offer gets the media it asks for.
        this.onHoldWA = false;
    }

    /**
     * Initialize WebRTCCall.
     *
     * @param isDeviceForVolte    is VoLTE device or not
     * @param useSingleMLine      use single M line for multiplexing or not
     * @param localView           local view
     * @param remoteView          remote view
     */
    public void initialize(boolean isDeviceForVolte, boolean useSingleMLine, VideoView localView, VideoView remoteView) {
        this.useSingleMLine = useSingleMLine;
        this.localVideoView = localView;
        this.remoteVideoView = remoteView;
        // The EGL context must exist before any video view is attached, because the set-view
        // methods initialise renderers with it.
        this.eglBase = EglBase.create();
        WebRTCCallManager.getInstance().enableHardwareDecode(this.eglBase.getEglBaseContext());
        // The VoLTE flag is passed as the video flag. The first stream therefore always has audio
        // enabled and has video only for a VoLTE device.
        updateMediaStream(true, isDeviceForVolte);
    }

    /**
     * Create offer for ice.
     *
     * @param handler the create offer interface
     */
    public void createOfferForIceRestart(final WebRTCHandler handler) {
        if (disposed) {
            return;
        }

        // The restart offer keeps the current video state, taken from whether the first local
        // video track is enabled. The stream itself is not changed.
        boolean videoEnable = localMediaStream != null
                && localMediaStream.videoTracks.size() > 0
                && localMediaStream.videoTracks.getFirst().enabled();

        mediaConstraints = Utils.createMediaConstraints(onHoldWA, videoEnable, useSingleMLine);
        // The IceRestart optional constraint makes the peer connection gather fresh ICE
        // credentials for this offer.
        mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));

        // Snapshot before negotiating, so a rejected restart can be rolled back to the current
        // local SDP.
        saveRollbackInfo();
        SdpNegotiator negotiator = new SdpNegotiator();
        negotiator.startOffer(WebRTCCall.this, true, new SdpNegotiator.SdpCallback() {
            @Override
            public void onResult(SdpNegotiator negotiator, boolean success, String sdp) {
                // A call disposed while the offer was pending is reported as a failure, even if
                // the SDP was created.
                if (!success || disposed) {
                    handler.onFail(new MobileError(4013, "Ice restart offer SDP can not be created."));
                } else {
                    handler.onSuccess(sdp);
                }
            }
        });
    }

    /**
     * create an outgoing offer and set for local SDP
     *
     * @param withAudio      adds audio to local SDP
     * @param withVideo      adds video to local SDP
     * @param isOnHold       set local SDP on hold
     * @param createHandler set local SDP and create an offer with specified parameters
     */
    public void createAndSetOutgoingOffer(boolean withAudio, boolean withVideo, boolean isOnHold, final WebRTCHandler createHandler) {
        createOffer(withAudio, withVideo, isOnHold, true, createHandler);
    }

    /**
     * create an outgoing offer and only returns to local SDP
     *
     * @param withAudio      adds audio to local SDP
     * @param withVideo      adds video to local SDP
     * @param isOnHold       set local SDP on hold
     * @param createHandler set local SDP and create an offer with specified parameters
     */
    public void createOutgoingOffer(boolean withAudio, boolean withVideo, boolean isOnHold, final WebRTCHandler createHandler) {
        createOffer(withAudio, withVideo, isOnHold, false, createHandler);
    }

    /**
     * create an outgoing offer
     *
     * @param withAudio      adds audio to local SDP
     * @param withVideo      adds video to local SDP
     * @param isOnHold       set local SDP on hold
     * @param setLocalSDP    also set local after create sdp
     * @param createHandler set local SDP and create an offer with specified parameters
     */
    private void createOffer(boolean withAudio, boolean withVideo, boolean isOnHold,
                             boolean setLocalSDP, final WebRTCHandler createHandler) {
        if (disposed) {
            return;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG, "CreatingOffer (Audio: "
                + withAudio + ", Video: " + withVideo + ", Hold: " + isOnHold + ")");

        // The hold flag is stored before the constraints are built, because
        // Utils.createMediaConstraints reads it.
        onHoldWA = isOnHold;

        mediaConstraints = Utils.createMediaConstraints(onHoldWA, withVideo, useSingleMLine);

        // The snapshot is taken before updateMediaStream, so rollback sees the audio and video
        // state from before this offer changed them.
        saveRollbackInfo();

        // Returns 1 when stream creation throws and 0 otherwise. Any nonzero code ends the offer
        // through onFail with error 4013.
        int mediaError = updateMediaStream(withAudio, withVideo);

        if (mediaError != 0) {
            createHandler.onFail(new MobileError(4013, ((mediaError == 1) ? "Video" : "Audio") + " Stream cannot be updated."));
            return;
        }

        SdpNegotiator negotiator = new SdpNegotiator();
        // setLocalSDP decides whether the negotiator also applies the created offer as the local
        // description, or only returns its text.
        negotiator.startOffer(WebRTCCall.this, setLocalSDP, new SdpNegotiator.SdpCallback() {
            @Override
            public void onResult(SdpNegotiator negotiator, boolean success, String sdp) {
                if (!success || disposed) {
                    createHandler.onFail(new MobileError(4013, "Offer SDP can not be created."));
                } else {
                    createHandler.onSuccess(sdp);
                }
            }
        });
    }

    /**
     * Incoming SDP of an Incoming offer(Gets answer by changing SDP type to answer)
     *
     * @param remoteSDP      remote SDP to set
     * @param withAudio      adds audio to local SDP
     * @param withVideo      adds video to local SDP
     * @param handler        will be called whenever an error or success occurs
     */
    public void incomingOffer(String remoteSDP, boolean withAudio, boolean withVideo, final WebRTCHandler handler) {
        if (disposed) {
            return;
        }
        LogManager.log(Constants.LogLevel.INFO, TAG, "Incoming offer received");

        // The constraints use the requested video flag. Only the actual tracks are muted below
        // when the call is on hold.
        mediaConstraints = Utils.createMediaConstraints(onHoldWA, withVideo, useSingleMLine);

        if (onHoldWA) {
            withAudio = withVideo = false;
        }

        int mediaStreamUpdateError = updateMediaStream(withAudio, withVideo);

        if (mediaStreamUpdateError != 0) {
            handler.onFail(new MobileError(4013,
                    ((mediaStreamUpdateError == 1) ? "Video" : "Audio") + " Stream cannot be updated."));
            return;
        }

        // The decision compares the new offer with the last applied remote SDP and the
        // descriptions the peer connection currently holds.
        SDPActions.SDPAction action = SDPActions.getActionForSDP(
                this,
                lastRemoteSDP,
                remoteSDP,
                (peerConnection.getRemoteDescription() != null) ? peerConnection.getRemoteDescription().description : null,
                (peerConnection.getLocalDescription()) != null ? peerConnection.getLocalDescription().description : null
        );

        if (action == SDPActions.SDPAction.SDP_ACTION_NONE) {
            // An offer that needs no action is still set through the workaround negotiator
            action = SDPActions.SDPAction.SDP_ACTION_WA;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting remote offer with action: " + action);

        if (action == SDPActions.SDPAction.SDP_ACTION_RESET) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Incoming offer is not suitable : " + remoteSDP);
            // The old connection and stream are thrown away before the new offer is applied, so
            // the offer meets a fresh peer connection.
            resetPeerConnection();
        }

        // Preferred codecs are applied before the offer is set. The adjusted text is what gets
        // stored as lastRemoteSDP on success.
        final String preferredSdp = new SDPAdaptor().setPreferredCodecs(remoteSDP, null);
        // The WA action uses VideolessSdpNegotiator; any other action uses the plain
        // SdpNegotiator.
        final SdpNegotiator negotiator = (action == SDPActions.SDPAction.SDP_ACTION_WA) ?
                new VideolessSdpNegotiator() : new SdpNegotiator();
        // A remote offer with video cannot be handled with single m-line multiplexing, so the flag
        // is cleared for later constraints and offers.
        if (remoteSDP.contains("m=video ")) {
            useSingleMLine = false;
        }
        final SessionDescription description = new SessionDescription(SessionDescription.Type.OFFER, preferredSdp);

        negotiator.handleRemoteOffer(WebRTCCall.this, description, new SdpNegotiator.SdpCallback() {
            @Override
            public void onResult(SdpNegotiator negotiator, boolean success, String sdp) {
                if (success) {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "Incoming offer is set");
                    lastRemoteSDP = preferredSdp;

                    // Candidates that arrived before the offer was applied are replayed only now,
                    // once a remote description exists.
                    addCachedIceCandidates();

                    handler.onSuccess(sdp);
                } else {
                    handler.onFail(new MobileError(4013, "Error while creating or setting answer"));
                }
            }
        });
    }

    /**
     * Set local offer and remote answer.
     *
     * @param remoteAnswer the remote answer
     * @param localOffer the local offer
     * @param isProvisional           is answer provisional
     * @param handler          will be called whenever an error or success occurs
     */
    public void setLocalOfferRemoteAnswer(final String remoteAnswer, final String localOffer, final boolean isProvisional,
                                          final WebRTCHandler handler) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! callId is " + this.callId);

        SDPActions.SDPAction action = SDPActions.getActionForSDP(
                this,
                lastRemoteSDP,
                remoteAnswer,
                (peerConnection.getRemoteDescription() != null) ?
                        peerConnection.getRemoteDescription().description : null,
                (peerConnection.getLocalDescription()) != null ?
                        peerConnection.getLocalDescription().description : null
        );

        if (action == SDPActions.SDPAction.SDP_ACTION_RESET) {
            // A reset answer is set through the workaround negotiator instead
            action = SDPActions.SDPAction.SDP_ACTION_WA;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting remote answer with action: " + action);

        // With nothing to apply, the current local SDP is returned and the peer connection is left
        // untouched.
        if (action == SDPActions.SDPAction.SDP_ACTION_NONE) {
            handler.onSuccess(getLocalSDP());
        } else {
            final SDPActions.SDPAction answerAction = action;
            // The stored local offer is re-applied before the answer, so the answer pairs with
            // that exact offer.
            final SessionDescription description = new SessionDescription(SessionDescription.Type.OFFER, localOffer);
            // The offer is normally created by createOffer, which already saved the state before
            // its media update; that state is kept.
            if (rollbackInfo == null) {
                saveRollbackInfo();
            }
            SdpNegotiator negotiator = new SdpNegotiator();
            negotiator.setLocalSdp(WebRTCCall.this, description, new SdpNegotiator.SdpCallback() {
                @Override
                public void onResult(SdpNegotiator negotiator, boolean success, String sdp) {
                    if (success && !disposed) {
                        // The chosen action is passed on, so a WA decision reaches incomingAnswer
                        // and selects the videoless negotiator there.
                        incomingAnswer(remoteAnswer, isProvisional, answerAction, handler);
                    } else {
                        handler.onFail(new MobileError(4013, "Local Offer SDP can not be set."));
                    }
                }
            });
        }
    }

    /**
     * Incoming sdp of a Outgoing offer(create an answer from answer by changing type to offer)
     *
     * @param remoteSDP      remote SDP to set
     * @param isPRACKEnabled is PRACK enabled
     * @param handler        will be called whenever an error or success occurs
     */
    public void incomingAnswer(String remoteSDP, boolean isPRACKEnabled, final WebRTCHandler handler) {
        // Public entry with the SET action, which always uses the plain SdpNegotiator.
        this.incomingAnswer(remoteSDP, isPRACKEnabled, SDPActions.SDPAction.SDP_ACTION_SET, handler);
    }

    /**
     * Incoming sdp of a Outgoing offer(create an answer from answer by changing type to offer)
     *
     * @param remoteSDP      remote SDP to set
     * @param isPRACKEnabled is PRACK enabled
     * @param action         action needed while setting the remote SDP.
     * @param handler        will be called whenever an error or success occurs
     */
    private void incomingAnswer(String remoteSDP, boolean isPRACKEnabled, SDPActions.SDPAction action, final WebRTCHandler handler) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! callId is " + this.callId);

        // With PRACK the answer is applied as provisional (PRANSWER), so a later final answer can
        // still replace it.
        final SessionDescription.Type type = isPRACKEnabled ?
                SessionDescription.Type.PRANSWER :
                SessionDescription.Type.ANSWER;

        final SessionDescription description = new SessionDescription(type, remoteSDP);

        SdpNegotiator negotiator = (action == SDPActions.SDPAction.SDP_ACTION_WA) ?
                new VideolessSdpNegotiator() : new SdpNegotiator();

        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting remote SDP directly.");

        negotiator.setRemoteSdp(WebRTCCall.this, description, new SdpNegotiator.SdpCallback() {
            @Override
            public void onResult(SdpNegotiator negotiator, boolean success, String sdp) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Answer is set successfully");

                if (success) {
                    // A final or provisional answer ends the negotiation, so the rollback snapshot
                    // is no longer needed.
                    clearRollbackInfo();
                    lastRemoteSDP = description.description;

                    addCachedIceCandidates();

                    // The handler gets the local SDP, not the answer, so the caller can see what
                    // was negotiated locally.
                    handler.onSuccess(getLocalSDP());
                } else {
                    handler.onFail(new MobileError(4013,
                            type + " can not be set"));
                }
            }
        });
    }

    public void resetPeerConnection() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Resetting peer connection");

        // Makes the next setWebRTCCallInterface call be ignored, keeping the current interface
        // across the new connection.
        isRestartingPeerConnection = true;

        // dispose peer connection with it declared media streams and tracks
        boolean shouldUseVideo = localMediaStream != null && localMediaStream.videoTracks.size() > 0;
        disposePeerConnection();
        // disposePeerConnection leaves disposed set to true; clearing it makes the new connection
        // usable by every guarded method.
        disposed = false;

        observer = (Config.iceOption == ICEOptions.ICE_TRICKLE) ?
                new TrickleIceObserver() : new PeerConnectionObserver();

        // recreate peer connection and media streams
        this.peerConnection = WebRTCCallManager.getInstance().createPeerConnection(observer);
        observer.setCall(this);

        lastStatsReport = null;
        // Cleared so that createMediaStreams builds a new stream and adds it to the new peer
        // connection.
        localMediaStream = null;
        updateMediaStream(!onHoldWA, !onHoldWA && shouldUseVideo);
    }

    /**
     * Creates or adjusts the stream, then enables or disables every audio and video track to
     * match, and pushes the resulting state through getMediaState. Returns 1 when stream creation
     * throws, otherwise 0.
     */
    private int updateMediaStream(boolean withAudio, boolean withVideo) {
        try {
            createMediaStreams(withAudio, withVideo);
        } catch (MobileException e) {
            return 1;
        }

        for (AudioTrack track : localMediaStream.audioTracks) {
            track.setEnabled(withAudio);
        }

        for (VideoTrack track : localMediaStream.videoTracks) {
            track.setEnabled(withVideo);
        }

        getMediaState();

        return 0;
    }

    /**
     * Returns local mediaStream to send to remote
     * Creates necessary mediaStreams and adds them to peerconnection
     *
     * @return The localMediaStream
     */

    private MediaStream createMediaStreams(boolean shouldUseAudio, boolean shouldUseVideo)
            throws MobileException {
        // The sender is bound to an audio track, so it is dropped here and sendDTMF builds a new
        // one on the current track.
        if(dtmfSender != null) {
            dtmfSender.dispose();
            dtmfSender = null;
        }

        if (localMediaStream == null) {
            localMediaStream = WebRTCCallManager.getInstance().createMediaStream();
            localMediaStream.addTrack(WebRTCCallManager.getInstance().createAudioTrack());

            peerConnection.addStream(localMediaStream);
        }

        // Screen sharing takes priority. Any existing video track is replaced by a screen-capture
        // track whenever video is wanted and projection data is present, even if a camera track
        // already exists.
        if (shouldUseVideo && mediaProjectionPermissionResultData != null) {
            //if mediaProjectionPermissionResultData != null it means that capture device will be
            // switch to screen sharing mode
            useSingleMLine = false;
            removeVideoTracks();
            localMediaStream.addTrack(
                    WebRTCCallManager.getInstance()
                            .createVideoTrack(mediaProjectionPermissionResultData));
            setLocalVideoView(localVideoView);
        } else if (shouldUseVideo && localMediaStream.videoTracks.isEmpty()) {
            // capture actual camera
            useSingleMLine = false;
            removeVideoTracks();
            localMediaStream.addTrack(
                    WebRTCCallManager.getInstance()
                            .createVideoTrack(currentCameraPosition, currentVideoResolution));
            setLocalVideoView(localVideoView);
        } else if (!shouldUseVideo && !localMediaStream.videoTracks.isEmpty()) {
            removeVideoTracks();

            WebRTCCallManager.getInstance().stopVideoSources();
        }

        return localMediaStream;
    }

    /**
     * Sets capture device of the call
     */


    public void setCaptureDevice(
            boolean isCameraVideoCapturer,
            int position, final Camera.Size videoResolution,
            final CameraVideoCapturer.CameraSwitchHandler switchHandler) {

        // Previous values are kept for the switch-error callback, which restores them. Screen
        // sharing stores -100 as the previous position, so it differs from any requested position.
        final Camera.Size previousVideoResolution = currentVideoResolution;
        final int previousPosition = mediaProjectionPermissionResultData != null ?
                -100 : currentCameraPosition;

        // Leaving screen sharing only resumes the camera at its stored position and reports done.
        // The requested position and resolution are applied only if that switch throws.
        if (mediaProjectionPermissionResultData != null) {
            // If current device is screen sharing
            // we need to switch screen sharing to null
            try {
                setCaptureDevice(null);
                switchHandler.onCameraSwitchDone(currentCameraPosition == 1);
                return;
            } catch (MobileException exeption) {
                LogManager.log(Constants.LogLevel.ERROR, TAG,
                        "Could not set capture device to null", exeption);
            }
        }

        currentCameraPosition = position;
        currentVideoResolution = videoResolution;

        // Resolutions compare by reference, so a distinct Size object counts as a change even with
        // the same width and height. Without a change, or for a non-camera capturer, the handler
        // is told done with no work.
        if (isCameraVideoCapturer
                && (position != previousPosition
                || currentVideoResolution != previousVideoResolution)) {
            VideoCapturer capturer = WebRTCCallManager.getInstance().videoCapturer;

            // With no capturer, or a screen capturer, a camera capturer is fetched for the target
            // position. If it cannot be allocated, the switch fails.
            if (capturer == null || capturer.isScreencast()) {
                try {
                    capturer = WebRTCCallManager.getInstance().getVideoCapturer(currentCameraPosition);
                } catch (MobileException exception) {
                    //Camera could not be allocated
                    switchHandler.onCameraSwitchError("Camera could not be allocated");

                    return;
                }
            }

            final CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) capturer;

            if (previousPosition != currentCameraPosition) {
                cameraVideoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean b) {
                        // The library reports whether the camera is now front-facing. Example:
                        // switching from back (0) reports true and sets the position to 1.
                        currentCameraPosition = (b ? 1 : 0);

                        if (currentVideoResolution != null && !isVideoSizeSupported(currentVideoResolution)) {
                            // An unsupported size switches the camera again, to return to the
                            // previous one, before the error is reported.
                            cameraVideoCapturer.switchCamera(null);
                            switchHandler.onCameraSwitchError("Switch-Camera resolution not " +
                                    "supported: " + currentVideoResolution.width + "x"
                                    + currentVideoResolution.height);
                        } else {
                            // Without a resolution the capture falls back to 640x480 at 30 fps.
                            int width = currentVideoResolution != null ? currentVideoResolution.width : 640;
                            int height = currentVideoResolution != null ? currentVideoResolution.height : 480;
                            cameraVideoCapturer.changeCaptureFormat(width, height, 30);

                            if (localVideoView != null) {
                                localVideoView.setMirror(currentCameraPosition == 1);
                            }

                            switchHandler.onCameraSwitchDone(b);
                        }
                    }

                    @Override
                    public void onCameraSwitchError(String s) {
                        // The previous position and resolution are restored before the caller is
                        // told, so the getters report the camera actually in use.
                        currentCameraPosition = previousPosition;
                        currentVideoResolution = previousVideoResolution;
                        switchHandler.onCameraSwitchError("Camera could not " +
                                "switched to " + currentCameraPosition);
                    }
                });
            } else {
                // Same position with a new resolution: only the capture format changes, with the
                // same 640x480 fallback.
                if (currentVideoResolution != null && !isVideoSizeSupported(currentVideoResolution)) {
                    switchHandler.onCameraSwitchError("Camera resolution " +
                            "not supported: " + currentVideoResolution.width
                            + "x" + currentVideoResolution.height);
                } else {
                    int width = currentVideoResolution != null ? currentVideoResolution.width : 640;
                    int height = currentVideoResolution != null ? currentVideoResolution.height : 480;
                    cameraVideoCapturer.changeCaptureFormat(width, height, 30);
                    switchHandler.onCameraSwitchDone(currentCameraPosition == 1);
                }
            }

            LogManager.log(Constants.LogLevel.INFO, TAG,
                    "Setting current device capture to specified position " + position + "and video resolution :" + videoResolution);
        } else {
            // There is no camera switch, but it is needed to return to the application
            switchHandler.onCameraSwitchDone(position == 1);
        }
    }

    private boolean isVideoSizeSupported(Camera.Size size) {
        return true;
    }

    /**
     * Sets capture device of the call
     */

    public void setCaptureDevice(Intent mediaProjectionPermissionResultData)
            throws MobileException {

        // Computed before the data is stored. With video off, the data is only recorded, and the
        // next createMediaStreams with video starts screen sharing.
        boolean currentVideoEnabled = (localMediaStream != null &&
                localMediaStream.videoTracks.size() > 0 &&
                localMediaStream.videoTracks.getFirst().enabled());

        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;

        if (!currentVideoEnabled) {
            return;
        }

        final VideoTrack track;

        if (this.mediaProjectionPermissionResultData != null) {

            try {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Stopping camera capturer, starting screen share");
                // Stopping the camera frees it before the screen-capture track is created. An
                // interruption is only logged.
                WebRTCCallManager.getInstance().videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Camera is already stopped: "
                        + e.getLocalizedMessage());
            }

            track = WebRTCCallManager.getInstance()
                    .createVideoTrack(mediaProjectionPermissionResultData);
        } else {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Stopping screen share, starting camera capturer");

            // Going back to the camera stops every video source, including the screen capturer,
            // before the camera track is created.
            WebRTCCallManager.getInstance().stopVideoSources();

            track = WebRTCCallManager.getInstance()
                    .createVideoTrack(currentCameraPosition, currentVideoResolution);
        }


        // Old tracks are disposed before the new one is added, so the stream carries a single
        // video track, and the local view is then re-attached to it.
        removeVideoTracks();
        localMediaStream.addTrack(track);

        setLocalVideoView(localVideoView);
    }


    public void changeVideoResolution(final int width, final int height) {
        final VideoCapturer capturer = WebRTCCallManager.getInstance().videoCapturer;

        if (capturer == null) {
            return;
        }

        // Screen capture runs at 15 fps and camera capture at 30. Example: 1280x720 on a screen
        // capturer becomes 1280x720 at 15 fps.
        int fps = 30;

        if (capturer instanceof ScreenCapturerAndroid) {
            fps = 15;
        }

        capturer.changeCaptureFormat(width, height, fps);
    }


    public Camera.Size getCurrentVideoResolution() {
        return currentVideoResolution;
    }

    public int getCurrentCameraPosition() {
        return currentCameraPosition;
    }

    private void disposePeerConnection() {
        if (disposed) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Peerconnection resources are already disposed.");
            return;
        }

        // Set first, so a second call returns at once and the guarded methods stop using the
        // connection while it is torn down.
        this.disposed = true;

        CountDownLatch statsLatch = new CountDownLatch(1);

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Getting last statistics before dispose");
        // Final statistics are collected before disposal, so getRTPStatistics can still answer
        // afterwards.
        this.peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] statsReports) {
                lastStatsReport = statsReports;
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Getting statistics is completed");
                statsLatch.countDown();
            }
        }, null);

        try {
            // Blocks the calling thread until the stats callback counts the latch down, then
            // parses the report.
            statsLatch.await();
            ReportParser.parse(lastStatsReport);
        } catch (InterruptedException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception occurred while waiting RTCP statistics ", e);
        }

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Releasing allocated resources");

        if (dtmfSender != null) {
            dtmfSender.dispose();
            dtmfSender = null;
            LogManager.log(Constants.LogLevel.TRACE, TAG, "DTMF sender is disposed");
        }

        if (localMediaStream != null) {
            // Video tracks are disposed and the stream detached before the stream and the peer
            // connection are disposed.
            removeVideoTracks();
            peerConnection.removeStream(localMediaStream);
            localMediaStream.dispose();
        }

        if (remoteMediaStream != null) {
            for (VideoTrack track : remoteMediaStream.videoTracks) {
                track.removeRenderer(remoteVideoRenderer);
                remoteVideoRenderer = null;
            }

            remoteMediaStream = null;
        }

        peerConnection.dispose();

        LogManager.log(Constants.LogLevel.INFO, TAG, "Allocated resources for WebRTC Call are disposed ");
    }

    public void dispose() {
        // Views are released first, then the peer connection and streams are disposed.
        if (remoteVideoView != null) {
            remoteVideoView.release();
            remoteVideoView = null;
        }

        if (localVideoView != null) {
            localVideoView.release();
            localVideoView = null;
        }

        disposePeerConnection();
    }

    /**
     * Rollback to the previous state
     *
     * @param withAudio audio state
     * @param withVideo video state
     */
    public void rollback(boolean withAudio, boolean withVideo, final WebRTCHandler handler) {
        // While a local offer is pending against an existing remote description, a fresh offer
        // with the given media and the current hold flag replaces the pending one instead of
        // restoring the snapshot.
        if( this.getRemoteDescription() != null &&
                peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER ) {
            createAndSetOutgoingOffer( withAudio, withVideo, this.onHoldWA, handler);
        } else {
            rollback(handler);
        }
    }

    /**
     * Rollback to the previous state
     *
     * @param handler will be called on rollback operation completion
     */
    public void rollback(final WebRTCHandler handler) {
        LogManager.log(Constants.LogLevel.WARNING, TAG, "Starting to rollback WebRTCCall");

        // A stable connection has nothing pending, so the current local SDP counts as the
        // rolled-back state.
        if(peerConnection.signalingState() == PeerConnection.SignalingState.STABLE) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Peer connection is stable no need to rollback");
            handler.onSuccess(getLocalSDP());
            clearRollbackInfo();
            return;
        }

        // The description carries the text of lastRemoteSDP when one was stored, so the previous
        // answer can be re-applied below.
        final SessionDescription remoteDescription = getRemoteDescription();

        if (remoteDescription == null) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Can not perform rollback operation since remoteSDP is null");
            handler.onFail(new MobileError(4013,
                    "Can not perform rollback operation since remoteSDP is null"));
            clearRollbackInfo();
            return;
        }

        if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
            // Audio is restored only if it differs from the snapshot.
            boolean currentAudioState = localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.getFirst().enabled();
            if (rollbackInfo.audioEnabled != currentAudioState) {
                if (!setAudioEnabled(rollbackInfo.audioEnabled)) {
                    handler.onFail(new MobileError(4013, "Audio rollback failure"));
                    clearRollbackInfo();
                    return;
                }
            }

            // Video presence counts tracks, not whether they are enabled. A mismatch rebuilds the
            // stream with the snapshot's audio and video flags.
            boolean currentVideoState = localMediaStream != null && localMediaStream.videoTracks.size() > 0;
            if (rollbackInfo.videoEnabled != currentVideoState) {
                int mediaError = updateMediaStream(rollbackInfo.audioEnabled, rollbackInfo.videoEnabled);
                if (mediaError != 0) {
                    handler.onFail(new MobileError(4013, "Media Stream rollback failure"));
                    clearRollbackInfo();
                    return;
                }
            }

            if (rollbackInfo.videoEnabled) {
                // The snapshot's onHold field holds whether the first video track was enabled, and
                // this re-applies that state.
                if (!setVideoEnabled(rollbackInfo.onHold)) {
                    handler.onFail(new MobileError(4013, "Video rollback failure"));
                    clearRollbackInfo();
                    return;
                }
            }

            // The snapshot's local SDP text is re-applied as an offer, and then the previous
            // remote text as an answer, returning the connection to a stable state.
            final SessionDescription rollbackLocalDescription = new SessionDescription(SessionDescription.Type.OFFER, rollbackInfo.name);
            SdpNegotiator rollbackRemoteNegotiator = new SdpNegotiator();
            rollbackRemoteNegotiator.setLocalSdp(WebRTCCall.this, rollbackLocalDescription, new SdpNegotiator.SdpCallback() {
                @Override
                public void onResult(SdpNegotiator negotiator, boolean success, String sdp) {
                    // One callback serves both steps: stage 0 handles setting the local offer,
                    // then starts setting the remote answer; stage 1 reports the result.
                    if (negotiator.negotiationStage == 0) {
                        negotiator.negotiationStage++;

                        if (!success) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because previous local SDP can not be set");
                            handler.onFail(new MobileError(4013,
                                    "Previous local SDP can not be set"));
                            clearRollbackInfo();
                            return;
                        }

                        final SessionDescription prevRemoteSDP = new SessionDescription(SessionDescription.Type.ANSWER, remoteDescription.description);
                        negotiator.setRemoteSdp(WebRTCCall.this, prevRemoteSDP, this);
                        return;
                    }

                    if (negotiator.negotiationStage == 1) {
                        negotiator.negotiationStage++;

                        if (!success) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because remote answer cannot be set");
                            handler.onFail(new MobileError(4013, "Remote answer cannot be set"));

                        } else {
                            handler.onSuccess(getLocalSDP());
                        }

                        clearRollbackInfo();
                    }
                }
            });
        } else if (peerConnection.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
            // With a remote offer pending, the current local SDP is re-applied as an answer.
            String prevLocalSDP = getLocalSDP();
            if (prevLocalSDP == null) {
                handler.onFail(new MobileError(4013, "Local answer cannot be set"));
                return;
            }

            SessionDescription prevRemoteSDP = new SessionDescription(SessionDescription.Type.ANSWER, prevLocalSDP);
            SdpNegotiator negotiator = new SdpNegotiator();
            negotiator.setLocalSdp(WebRTCCall.this, prevRemoteSDP, new SdpNegotiator.SdpCallback() {
                @Override
                public void onResult(SdpNegotiator negotiator, boolean success, String sdp) {
                    if (!success) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback cannot be done, because local answer cannot be set");
                        handler.onFail(new MobileError(4013, "Local answer cannot be set"));

                    } else {
                        handler.onSuccess(getLocalSDP());
                    }

                    clearRollbackInfo();
                }
            });
        }
    }

    /**
     * Enables disables audio.
     *
     * @param enabled <b>true</b> for send audio otherwise <b>false</b>
     * @return <b>true</b> if success <b>false</b> when error occurred
     */
    public boolean setAudioEnabled(boolean enabled) {
        // Only the first audio track is changed. The result is false when no audio track exists or
        // the track rejects the change.
        boolean success = localMediaStream.audioTracks.size() > 0 &&
                localMediaStream.audioTracks.getFirst().setEnabled(enabled);

        getMediaState();

        return success;
    }

    /**
     * Enables disables video.
     *
     * @param enabled <b>true</b> for send video otherwise <b>false</b>
     * @return <b>true</b> if success <b>false</b> when error occurred
     */
    public boolean setVideoEnabled(boolean enabled) {
        // Unlike setAudioEnabled, a missing stream returns false, and the media state is reported
        // either way.
        boolean success = localMediaStream != null &&
                localMediaStream.videoTracks.size() > 0 &&
                localMediaStream.videoTracks.getFirst().setEnabled(enabled);

        getMediaState();

        return success;
    }

    /**
     * Release the renderer and render new video stream to the new renderer
     *
     * @param remoteVideo view to be rendered
     */
    public void setRemoteVideoView(final VideoView remoteVideo) {
        // Runs on the app thread through ThreadManager, so the view and renderer work happens
        // there, after this call returns.
        ThreadManager.getInstance().dispatchToApp(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Changing remote video view");

                if (remoteVideoView != null) {
                    remoteVideoView.release();
                }

                if (remoteVideoRenderer != null && remoteMediaStream != null
                        && remoteMediaStream.videoTracks.size() > 0) {
                    remoteMediaStream.videoTracks.
                            getFirst().removeRenderer(remoteVideoRenderer);
                }

                remoteVideoView = remoteVideo;

                if (remoteVideoView == null) {
                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Since null remote view supplied renderer removed");
                    return;
                }

                if (remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0
                        && remoteVideoView.getRenderer() != null) {

                    SMSurfaceViewRenderer viewrenderer = remoteVideoView.getRenderer();

                    // The view's renderer is given the shared EGL context and this call as
                    // listener, so resolution changes come back through
                    // videoViewResolutionChanged.
                    viewrenderer.init(eglBase.getEglBaseContext(),
                            WebRTCCall.this);

                    remoteVideoRenderer = new VideoRenderer(viewrenderer);
                    remoteMediaStream.
                            videoTracks.getFirst().addRenderer(remoteVideoRenderer);
                } else {
                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Remote Video Rendering is not available");
                }
                // The remote image is never mirrored.
                remoteVideo.setMirror(false);
                getMediaState();
            }
        });
    }

    /**
     * Release the local renderer and render new video stream to the new local renderer
     *
     * @param localVideo view to be rendered
     */
    public void setLocalVideoView(final VideoView localVideo) {
        ThreadManager.getInstance().dispatchToApp(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Changing local video view");

                if (localVideoView != null) {
                    localVideoView.release();
                }

                if (localVideoRenderer != null
                        && localMediaStream != null
                        && localMediaStream.videoTracks.size() > 0) {
                    localMediaStream.videoTracks.getFirst().removeRenderer(localVideoRenderer);
                }

                localVideoView = localVideo;

                if (localVideoView == null) {
                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Since null local view supplied renderer removed");
                    return;
                }

                if (localMediaStream != null && localMediaStream.videoTracks.size() > 0
                        && localVideoView.getRenderer() != null) {

                    SMSurfaceViewRenderer viewrenderer = localVideoView.getRenderer();

                    viewrenderer.init(eglBase.getEglBaseContext(),
                            WebRTCCall.this);
                    // Puts the local surface above the remote surface when the two overlap.
                    viewrenderer.setZOrderMediaOverlay(true);

                    localVideoRenderer = new VideoRenderer(viewrenderer);
                    localMediaStream.
                            videoTracks.getFirst().addRenderer(localVideoRenderer);
                } else {
                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Local Video Rendering is not available");
                }
                if (localVideoView != null) {
                    // Only the front camera, position 1, is mirrored.
                    localVideoView.setMirror(currentCameraPosition == 1);
                }
                getMediaState();
            }
        });
    }


    /**
     * set call id
     *
     * @param callId call id
     */
    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Get local sdp
     *
     * @return The local sdp
     */
    public String getLocalSDP() {
        // After disposal, null is returned without touching the released peer connection.
        if (disposed) {
            return null;
        }

        SessionDescription description = peerConnection.getLocalDescription();
        if (description == null) {
            return null;
        }

        return description.description;
    }

    public String getRemoteSDP() {
        return lastRemoteSDP;
    }

    /**
     * Sends DTMF information.
     *
     * @param dtmfTone is the character that represents dtmf tone
     * @return <b>true</b> if success <b>false</b> if peerconnection failed
     */
    public boolean sendDTMF(char dtmfTone) {
        // The sender is created on first use from the first local audio track. Without an audio
        // track, no tone can be sent.
        if (dtmfSender == null) {
            if (localMediaStream != null
                    && localMediaStream.audioTracks != null
                    && localMediaStream.audioTracks.size() > 0) {

                dtmfSender = peerConnection.createDTMFSender(localMediaStream.audioTracks.get(0));
            } else {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + dtmfTone + " can not be inserted. " +
                        "Local audio track is not available");
                return false;
            }
        }

        boolean success;

        if (dtmfSender.canInsertDTMF()) {
            // Tone length comes from Configuration, with a 50 ms gap between tones.
            int toneDuration = Configuration.getInstance().getDtmfToneDuration();
            if (dtmfSender.insertDTMF(Character.toString(dtmfTone), toneDuration, 50)) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Tone " + dtmfTone + " is successfully inserted");
                success = true;
            } else {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + dtmfTone + " can not be inserted");
                success = false;
            }
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Tone " + dtmfTone + " can not be inserted. " +
                    "DTMFSender is not able to send");
            success = false;
        }

        return success;
    }

    /**
     * Gets media state and notifies the call interface of it.
     *
     * @return the current media state
     */
    public WebRTCMediaState getMediaState() {
        WebRTCMediaState mediaState = new WebRTCMediaState();
        // Each flag combines track state and view state. Local video counts as on when its view
        // reports a positive aspect ratio, even if the track is disabled.
        mediaState.localAudio = localMediaStream != null &&
                localMediaStream.audioTracks.size() > 0 &&
                localMediaStream.audioTracks.getFirst().enabled();
        mediaState.remoteVideoAspectRatio = (remoteVideoView == null) ? 0.0f : remoteVideoView.getVideoAspectRatio();
        mediaState.localVideoAspectRatio = (localVideoView == null) ? 0.0f : localVideoView.getVideoAspectRatio();
        mediaState.localVideo = mediaState.localVideoAspectRatio > 0.0f
                || (localMediaStream != null &&
                localMediaStream.videoTracks.size() > 0 &&
                localMediaStream.videoTracks.getFirst().enabled());
        mediaState.remoteVideo = mediaState.remoteVideoAspectRatio > 0.0f
                || (remoteMediaStream != null
                && remoteMediaStream.videoTracks.size() > 0);

        // Remote mute defaults to false. With a remote description it starts true and becomes
        // false only for a usable audio level. Example: port 9, direction sendrecv and a non-zero
        // IP gives false, while direction sendonly or port 0 gives true.
        SessionDescription remoteDescription = getRemoteDescription();
        if (remoteDescription == null) {
            mediaState.remoteMute = false;
        } else {
            SDPLevel audioLevel = SDPParser.getAudioMediaLevel(remoteDescription.description);
            mediaState.remoteMute = remoteDescription.description != null;
            // Port text must parse as an int, otherwise parseInt throws.
            if (audioLevel != null && !audioLevel.port.equals("")
                    && Integer.parseInt(audioLevel.port) != 0
                    && !audioLevel.direction.equals("inactive")
                    && !audioLevel.direction.equals("sendonly")
                    && !audioLevel.ip.equals("0.0.0.0")) {
                mediaState.remoteMute = false;
            }
        }

        mediaState.captureDevicePosition = currentCameraPosition;

        // Every call notifies the interface, so each track or view change also pushes the new
        // state to the listener.
        if (webRTCCallInterface != null) {
            webRTCCallInterface.webRTCMediaStateChanged(mediaState);
        }

        return mediaState;
    }

    /**
     * set rollback information
     */
    private void saveRollbackInfo() {
        rollbackInfo = new MediaState();
        // Captures the local SDP text before negotiation, so rollback can re-apply it as an offer.
        rollbackInfo.name = getLocalSDP();
        rollbackInfo.audioEnabled = localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.getFirst().enabled();
        rollbackInfo.videoEnabled = localMediaStream != null && localMediaStream.videoTracks.size() > 0;
        // The onHold field stores whether the first video track is enabled; rollback passes it to
        // setVideoEnabled.
        boolean videoEnabled = rollbackInfo.videoEnabled && localMediaStream.videoTracks.getFirst().enabled();
        rollbackInfo.onHold = videoEnabled;
    }

    /**
     * Gets mediaConstraints.
     *
     * @return The mediaConstraints.
     */
    public MediaConstraints getMediaConstraints() {
        return mediaConstraints;
    }


    /**
     * clear rollback information
     */
    private void clearRollbackInfo() {
        rollbackInfo = null;
    }

    /**
     * Create offer
     */
    void createOffer(SdpNegotiator negotiator) {
        if (disposed) {
            return;
        }

        // The negotiator is the observer, so it receives the created SDP. This uses the
        // constraints built by the last public offer or answer method.
        peerConnection.createOffer(negotiator, mediaConstraints);
    }

    /**
     * Create answer pranswer
     */
    void createAnswer(SdpNegotiator negotiator) {
        if (disposed) {
            return;
        }

        // Also uses mediaConstraints, which incomingOffer builds before the negotiator asks for
        // the answer.
        peerConnection.createAnswer(negotiator, mediaConstraints);
    }

    /**
     * Set local description in order to be applied
     */

    void setLocalDescription(SdpNegotiator negotiator, SessionDescription description) {
        if (disposed) {
            return;
        }

        peerConnection.setLocalDescription(negotiator, description);
    }

    /**
     * Set remote description on order to be applied
     */

    void setRemoteDescription(SdpNegotiator negotiator, SessionDescription description) {
        if (disposed) {
            return;
        }

        peerConnection.setRemoteDescription(negotiator, description);
    }

    /**
     * Get remote description that are applied (can be different than all offered ones)
     */

    SessionDescription getRemoteDescription() {
        if (disposed) {
            return null;
        }

        SessionDescription description = peerConnection.getRemoteDescription();
        // Keeps the peer connection's type but substitutes the stored remote text. This matters
        // for incoming offers, where the stored text is the codec-adjusted one.
        if (lastRemoteSDP != null && description != null) {
            return new SessionDescription(description.type, lastRemoteSDP);
        }

        return description;
    }

    /**
     * Get local description that is applied
     */

    SessionDescription getLocalDescription() {
        if (disposed) {
            return null;
        }

        return peerConnection.getLocalDescription();
    }

    /**
     * Responsible for removing all VideoTracks from current stream
     */

    private void removeVideoTracks() {
        if (localMediaStream == null) {
            return;
        }

        // Removes and disposes tracks until none are left. Each pass releases the local view and
        // drops the renderer, so the next set-view call attaches afresh.
        while (!localMediaStream.videoTracks.isEmpty()) {
            VideoTrack track = localMediaStream.videoTracks.getFirst();
            localMediaStream.removeTrack(track);
            track.dispose();
            if (localVideoView != null) {
                localVideoView.release();
            }
            localVideoRenderer = null;
        }
    }

    public void getRTPStatistics(final WebRTCStatisticsHandler handler) {
        if (handler == null) {
            return;
        }

        // After disposal, the statistics captured during disposal are returned, which is null if
        // none were captured.
        if (disposed) {
            handler.onReportReceived(lastStatsReport);
            return;
        }

        peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                handler.onReportReceived(reports);
            }
        }, null);
    }

    /**
     * Adds list of iceCandidate information.
     *
     * @param iceCandidates is HashMap that contains candidate information
     */
    public void addIceCandidate(ArrayList<HashMap<String, Object>> iceCandidates) {
        if (disposed) {
            return;
        }

        // Without both a local and a remote SDP the candidates are queued, and
        // addCachedIceCandidates replays them later.
        if (getLocalSDP() == null
                || getRemoteSDP() == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "ICE Candidates added to cache");
            cachedIceCandidates.addAll(iceCandidates);
            return;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG,
                "ICE Candidates received and adding to the call - Candidates: " + iceCandidates);

        for (HashMap<String, Object> iceCandidate : iceCandidates) {
            // Each map must hold all three keys. The line index is parsed from text, so a
            // non-numeric value throws.
            String ice = iceCandidate.get("candidate").toString();
            String mid = iceCandidate.get("sdpMid").toString();
            int lineIndex = Integer.parseInt(iceCandidate.get("sdpMLineIndex").toString());
            IceCandidate candidate = new IceCandidate(mid, lineIndex, ice);
            peerConnection.addIceCandidate(candidate);
        }
    }

    private void addCachedIceCandidates() {
        if (cachedIceCandidates.isEmpty()) {
            return;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG, "Cached ICE Candidates added to peer connection");

        // Replays the whole queue through addIceCandidate and then empties it.
        addIceCandidate(cachedIceCandidates);

        cachedIceCandidates.clear();
    }

    @Override
    public void videoViewResolutionChanged() {
        // A renderer resolution change alters the aspect ratios that getMediaState reads, so the
        // state is reported again.
        getMediaState();
    }

    void setWebRTCCallInterface(WebRTCCallInterface webRTCCallInterface) {
        // The first call after a restart is swallowed, so the interface installed before the reset
        // stays in place.
        if (isRestartingPeerConnection) {
            isRestartingPeerConnection = false;
            return;
        }

        this.webRTCCallInterface = webRTCCallInterface;
    }

    WebRTCCallInterface getWebRTCCallInterface() {
        return webRTCCallInterface;
    }
}
