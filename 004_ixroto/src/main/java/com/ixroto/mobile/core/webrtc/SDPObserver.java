package com.ixroto.mobile.core.webrtc;

import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.services.call.MediaState;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.webrtc.sdp.SDPLevel;
import com.ixroto.mobile.core.webrtc.sdp.SDPParser;
import com.ixroto.mobile.core.webrtc.utils.Utils;

import java.util.List;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * This class provides an SDPObserver that creates offers and answers and sets the SDPs on the peerConnection
 */
public abstract class SDPObserver implements SdpObserver {
    /**
     * Tag name of the class.
     */
    private String TAG = "WebRTC.SDPObserver :: ";

    /**
     * variable of the current SDPObserver.
     */
    public int step = 0;

    /**
     * Once the SDP is set correctly, this abstract callback will be invoked.
     */
    public abstract void onCompilation(boolean isSuccess);

    /**
     * A variable to know which the call is.
     */
    private WebRTCCall webRTCCall;

    /**
     * This method creates offer and invokes required methods.
     *
     * @param webRTCCall WebRTCCall object
     */
    public void createOfferToWebRTCCall(WebRTCCall webRTCCall) {
        // Every entry point stores the call first; onCreateSuccess and onSetSuccess read it, and
        // onSetSuccess does not check it for null.
        this.webRTCCall = webRTCCall;
        // createOffer reports to onCreateSuccess on this observer, which then sets the local
        // description through this same observer.
        webRTCCall.peerConnection.createOffer(this, webRTCCall.createMediaConstraints(webRTCCall.willSendVideo));
    }

    /**
     * This method sets the new remotedSDP to webRTCCall and triggers setRemoteDescription method on the peerConnection.
     *
     * @param webRTCCall the call related with remoteDescription updating.
     * @param sdp remote sdp message
     */
    public void setRemoteSDP(WebRTCCall webRTCCall, SessionDescription sdp) {
        this.webRTCCall = webRTCCall;
        // The stored remoteSDP is the codec-preferred copy, not the description passed in.
        SessionDescription preferSDP = new SessionDescription(sdp.type, Utils.preferSpecificAudioCodec
                (sdp.description, TAG));
        webRTCCall.remoteSDP = preferSDP;
        webRTCCall.peerConnection.setRemoteDescription(this, preferSDP);
    }

    /**
     * This method sets the localSDP of the given call and triggers SetLocalDescription method of the peerConnection
     *
     * @param webRTCCall call which the SDP is going to be updated.
     * @param sdp new SDP of the call.
     */
    public void setLocalSDP(WebRTCCall webRTCCall, SessionDescription sdp) {
        this.webRTCCall = webRTCCall;
        SessionDescription preferSDPValue = new SessionDescription(sdp.type, Utils.preferSpecificAudioCodec(sdp
                .description, TAG));
        webRTCCall.localSDP = preferSDPValue;
        webRTCCall.peerConnection.setLocalDescription(this, preferSDPValue);
    }

    /**
     * This method creates an answer to the received offer for the webRTCCall object.
     *
     * @param webRTCCall relevant webRTCCall object
     */
    public void createAnswerToWebRTCCall(WebRTCCall webRTCCall) {
        this.webRTCCall = webRTCCall;
        webRTCCall.peerConnection.createAnswer(this, webRTCCall.createMediaConstraints(webRTCCall.willSendVideo));
    }

    /**
     * This method modifies the sdp message by removing the video section and sets the temporary SDP,
     * after that it applies the correct SDP
     *
     * @param webRTCCall correct webRTCCall object.
     * @param sdp         correct SDP message
     */
    public void setRemoteSDPOfWebRTCCallWithWorkaround(final WebRTCCall webRTCCall, SessionDescription sdp) {
        this.webRTCCall = webRTCCall;
        // First store the correct remote description
        webRTCCall.remoteSDP = sdp;
        final String originalDescription = sdp.description;
        // removing the video track from the sdp
        final String tempSDP = Utils.modifySDPToRemoveVideoTrack(sdp.description, true);
        // Two-step set: first a PRANSWER with video removed, then, from this observer's
        // onCompilation, the original text as ANSWER.
        SDPObserver tempSDPObserver = new SDPObserver() {
            @Override
            public void onCompilation(boolean isSuccess) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "tmp remote sdp is set");
                final SessionDescription correctRemoteSDP = new SessionDescription(SessionDescription.Type
                        .ANSWER, originalDescription);
                // setRemoteSDP stores remoteSDP before calling setRemoteDescription, and
                // onSetSuccess calls onCompilation before computing states, so the first step's
                // state update already sees the original description.
                SDPObserver.this.setRemoteSDP(webRTCCall, correctRemoteSDP);
            }
        };
        tempSDPObserver.setRemoteSDP(webRTCCall, new SessionDescription(SessionDescription.Type.PRANSWER, tempSDP));
    }

    /**
     * This method rest if the current call is remotely held or not.
     *
     * @return True if the call is remotely held false if not
     */
    private boolean isRemotelyHeld() {
        // Check if our remote SDP is available or not.
        // If it is not available then this methods returns false.
        if (webRTCCall.remoteSDP == null) {
            return false;
        }
        // Getting the all the media levels of the remote sdp.
        List<SDPLevel> remoteSDPmediaLevels = SDPParser.getAllMediaLevels(webRTCCall.remoteSDP.description);
        // Creation of boolean value that will return if
        // the stream is on hold or not.
        boolean onHold = webRTCCall.remoteSDP.description != null;
        // Loop over the media levels
        for (SDPLevel sdpLevel : remoteSDPmediaLevels) {
            // Control the media level
            if (!"".equals(sdpLevel.port) && Integer.parseInt(sdpLevel.port) != 0 && !sdpLevel.direction
                    .equals("inactive") && !sdpLevel.direction
                    .equals("sendonly") && !sdpLevel.ip.equals("0.0.0.0")) {

                // If the call is not on hold,
                // we set local hold to false and dont have to iterate for media levels
                onHold = false;
                break;

            }
        }

        // Stays true only if no level was active: a level is active with a non-empty, non-zero
        // port, a direction other than inactive or sendonly, and an IP other than 0.0.0.0.
        // Example: audio sendonly plus video on port 0 is held; one sendrecv audio level on a real
        // IP is not. A description with no media levels counts as held, and a non-numeric port
        // throws.
        return onHold;
    }

    /**
     * This method creates and returns the call state of the active call
     *
     * @return returns the call state of the current call
     */
    private CallStates currentCallState() {
        // Stays INITIAL until both local and remote SDP exist; after that, local plus remote hold
        // wins over either alone.
        CallStates currentState = CallStates.INITIAL;
        // Control if the remote and local sdp is present
        if (!(webRTCCall.remoteSDP == null || webRTCCall.localSDP == null)) {
            // Setting current state as in call
            currentState = CallStates.IN_CALL;
            // Retrieve the situation of remote call whether it is on hold or not
            boolean isRemotelyHeld = isRemotelyHeld();
            // Control if the current call object is hold and also
            // remote sdp shows that it is on hold also
            if (webRTCCall.onHold && isRemotelyHeld) {
                // If it is both on hold remote and locally then we show the call state as DOUBLE_HOLD
                currentState = CallStates.ON_DOUBLE_HOLD;
            } else if (isRemotelyHeld) {
                // Checking if it is on hold remote then call state is set as remotely held
                currentState = CallStates.REMOTELY_HELD;
            } else if (webRTCCall.onHold) {
                // If it is on hold locally then we set the call state as on hold
                currentState = CallStates.ON_HOLD;
            }
        }
        return currentState;
    }

    private MediaState currentMediaState() {
        // Initializing the instance of the media state
        MediaState mediaState = new MediaState();
        // Setting the media state to mute or not during the current call
        mediaState.mute = webRTCCall.isOnMute();
        // Creating a video media level object and check if the local description
        // exists then create it with the help of the local description of that call
        SessionDescription localDesc = webRTCCall.localSDP;
        SDPLevel videoMLevel;
        // Local Video false.
        mediaState.localVideo = false;

        // Control the stream of the current call if there is.
        if (null != localDesc) {

            // Local video needs all four: a video level, no remote hold, willSendVideo, and a
            // sending direction in the local SDP.
            videoMLevel = SDPParser.getVideoMediaLevel(localDesc.description);
            // If video media level is not null then video is sent
            // via that call with the condition that the media level direction is set to send rcv or send only
            mediaState.localVideo = (videoMLevel != null && !isRemotelyHeld() && webRTCCall.willSendVideo &&
                    (videoMLevel.direction.equals("sendrecv") || videoMLevel.direction.equals("sendonly")));
        }
        // Setting whether remote video is played or not
        mediaState.remoteVideo = false;

        // Judged from the remote SDP, where sendrecv or sendonly means the peer sends; local hold
        // suppresses remote video regardless.
        SessionDescription remoteDesc = webRTCCall.remoteSDP;
        // Control if the remote session description is not null
        if (null != remoteDesc) {
            // Creating the video media level object
            videoMLevel = SDPParser.getVideoMediaLevel(remoteDesc.description);
            // If video media level is not null then video is received
            // via that call with the condition that the remote media level direction is set to send rcv or send only
            mediaState.remoteVideo = (!webRTCCall.onHold && videoMLevel != null) && (videoMLevel.direction
                    .equals("sendrecv") || videoMLevel.direction
                    .equals("sendonly"));
        }

        // Get the current capture device position.
        mediaState.captureDevicePosition = WebRTCCallManager.getInstance().currentCaptureDevicePosition;

        return mediaState;
    }

    /**
     * This method creates a local description when SessionDescription is created
     *
     * @param origSdp      sdp message
     */
    @Override
    public void onCreateSuccess(SessionDescription origSdp) {
        // webRTCCall.localMediaStream must be non-null; video counts as enabled only if its first
        // video track is enabled.
        LogManager.log(Constants.LogLevel.INFO, TAG, "SDP Created Successfully");
        // Check if the webRTCCall object is null
        if (webRTCCall != null) {
            //found local video is enabled or not
            boolean isVideoEnabled = webRTCCall.localMediaStream.videoTracks.size() > 0 && webRTCCall
                    .localMediaStream.videoTracks.get(0).enabled();

            // Control if the current call is on hold
            if (webRTCCall.onHold) {
                // Set sendonly video
                String updatedSdpDescription = origSdp.description;
                // Order matters and each replacement hits every m-line. Example, locally held:
                // sendrecv becomes sendonly and recvonly becomes inactive; if also remotely held,
                // the new sendonly turns inactive, so no sendonly remains.
                updatedSdpDescription = updatedSdpDescription.replaceAll("sendrecv", "sendonly");

                // Replace the originalSDP recvonly with inactive.
                updatedSdpDescription = updatedSdpDescription.replaceAll("recvonly", "inactive");

                // If this stream remotely held then we have to set direction of originalSDP "inactive".
                if (isRemotelyHeld()) {
                    updatedSdpDescription = updatedSdpDescription.replaceAll("sendonly", "inactive");
                }

                origSdp = new SessionDescription(origSdp.type, updatedSdpDescription);
            } else if (webRTCCall.localSDP == null && origSdp.type == SessionDescription.Type.ANSWER && !isVideoEnabled) {
                // Set inactive video
                String updatedSdpDescription = origSdp.description;
                // First answer with local video off: every sendonly in the description, audio
                // included, becomes inactive.
                updatedSdpDescription = updatedSdpDescription.replaceAll("sendonly", "inactive");

                origSdp = new SessionDescription(origSdp.type, updatedSdpDescription);
            } else if (webRTCCall.remoteSDP != null && webRTCCall
                    .remoteSDP.description.contains("m=video") && SDPParser.getVideoMediaLevel(webRTCCall
                    .remoteSDP.description).direction.equals("recvonly") && !isVideoEnabled
                    && origSdp.description.contains("m=video")) {
                //if remote user rejected the video then we have to send direction of our originalSDP to "inactive"
                String[] strings = origSdp.description.split("m=video", 2);
                // Only the text after the first "m=video" is rewritten, so audio directions before
                // it stay as they are.
                String videoPart = strings[1];
                videoPart = videoPart.replaceAll("sendonly", "inactive");
                String updatedSdpDescription = strings[0] + "m=video" + videoPart;

                origSdp = new SessionDescription(origSdp.type, updatedSdpDescription);
            }

            // Control if it contains video
            if (Utils.sdpContainsVideoMline(origSdp.description)) {

                //fix crypto source problem
                String audioCry = SDPParser.getAudioMediaLevel(origSdp.description).cryptoKey;
                // Both audio and video levels must carry a crypto key; the video key is replaced
                // everywhere with the audio one so both media use the same key.
                String videoCry = SDPParser.getVideoMediaLevel(origSdp.description).cryptoKey;

                if (!videoCry.equals(audioCry)) {
                    //Need to do escape of regex chars before using them in replace regex parameter.
                    String videoCryptoKeyEscaped = videoCry.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\");
                    String updatedSdpDescription = origSdp.description.replaceAll(videoCryptoKeyEscaped, audioCry);

                    origSdp = new SessionDescription(origSdp.type, updatedSdpDescription);
                }
            }

            // Applied on every path, whether or not any rewrite above ran.
            String updatedSdpDescription = Utils.removeCryptoZeroLines(origSdp.description);

            origSdp = new SessionDescription(origSdp.type, updatedSdpDescription);

            // And then we set the update local description in the offer message
            setLocalSDP(webRTCCall, origSdp);
        }
    }

    /**
     * This method notifies the compilation and updates the call state and media state
     */
    public void onSetSuccess() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "SDP is set succesfully");
        // After setting the sdp we notify the compilation
        onCompilation(true);
        //set call state and media state
        webRTCCall.setCallState(currentCallState());
        webRTCCall.setMediaState(currentMediaState());
    }

    /**
     * This method logs and throws if a failure occurs in the creation of the SDP
     *
     * @param error information about the creation error
     */
    public void onCreateFailure(String error) {
        String err = "SDP Creation Failure: " + error;
        LogManager.log(Constants.LogLevel.ERROR, TAG, err);
        // The exception leaves the WebRTC callback; onCompilation is not called, so no failure
        // reaches subclasses.
        throw new RuntimeException(err);
    }

    /**
     * This method logs and throws if a failure occurs in the setting the SDP
     *
     * @param error information about the setting error
     */

    public void onSetFailure(String error) {
        String err = "SDP Set Failure: " + error;
        LogManager.log(Constants.LogLevel.ERROR, TAG, err);
        throw new RuntimeException(err);
    }

}
