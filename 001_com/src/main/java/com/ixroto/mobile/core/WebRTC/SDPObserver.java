/*
 * Drives one stage of SDP negotiation on a WebRTCCall and reports the result through the abstract
 * onCompletion. Each WebRTC callback is handed to the shared WebRTCThreadDispatcher. Successes and
 * failures end in onCompletion, except that a created description is first edited and, as a rule,
 * set as local. Multi-step flows such as createAnswer build an anonymous subclass whose own step
 * counter chains set-remote, create-answer and set-local, then passes the final status to the
 * outer observer. After a local description is set, completion waits for ICE gathering, so the
 * reported SDP carries the candidates.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Wrapper class of {@link SdpObserver} interface which works with {@link WebRTCCall}
 *
 */
public abstract class SDPObserver implements SdpObserver {
    /**
     * Assigned by every entry method and needed by every callback, so an entry method must run
     * before any callback arrives.
     */
    private WebRTCCall webRTCCall;
    private WebRTCThreadDispatcher threadDispatcher;
    /**
     * When false, a created offer is set as local only if its m-line count differs from the call's
     * current local SDP. Otherwise it stays in sdpString for getCreatedLocalSDP.
     */
    private boolean setLocalOfferAutomatically = true;
    /**
     * Last SDP handled: the edited remote or local text, then the local description after a set
     * succeeds. onSetFailure logs it.
     */
    private String sdpString;
    /**
     * Counts onCompletion calls in the anonymous observers of the multi-step flows. It starts at 0
     * per instance and rises after every call, success or failure.
     */
    public int step = 0;
    private String TAG = "WebRTC.SDPObserver :: ";

    protected SDPObserver() {
        this.threadDispatcher = WebRTCThreadDispatcher.getInstance();
    }

    public abstract void onCompletion(boolean status);

    /**
     * The created offer arrives in onCreateSuccess, which edits it and, by the flag, sets it as
     * local.
     */
    protected void createOfferToWebRTCCall(WebRTCCall webRTCCall, boolean setSetLocalOfferAutomatically) {
        this.setLocalOfferAutomatically = setSetLocalOfferAutomatically;
        /** Assign webRTCCall */
        this.webRTCCall = webRTCCall;
        /** Make webRTCCall createOffer call */
        webRTCCall.createOffer(this);
    }

    protected String getCreatedLocalSDP() {
        return sdpString;
    }

    /**
     * The type is kept and only the text passes through checkCyrptoForVideoLevel. onSetSuccess or
     * onSetFailure follows.
     */
    public void setRemoteSDP(WebRTCCall webRTCCall, SessionDescription remoteSDP) {
        /** Assign webRTCCall */
        this.webRTCCall = webRTCCall;
        /** Check crypto attributes for the video level of remote SDP */
        String sdp = new SDPAdaptor().checkCyrptoForVideoLevel(remoteSDP.description);
        remoteSDP = new SessionDescription(remoteSDP.type, sdp);
        sdpString = sdp;
        /** Make webRTCCall setRemoteDescription call */
        webRTCCall.setRemoteDescription(this, remoteSDP);
    }

    /**
     * Uses the call's current local SDP as the codec reference. onCreateSuccess relies on this to
     * apply an edited description.
     */
    public void setLocalSDP(WebRTCCall webRTCCall, SessionDescription localSDP) {
        /** Assign webRTCCall */
        this.webRTCCall = webRTCCall;
        /** Set user preferred codec on locally created SDP */
        String setCodecSdp = new SDPAdaptor().setPreferredCodecs(localSDP.description, webRTCCall.getLocalSDP());
        localSDP = new SessionDescription(localSDP.type, setCodecSdp);
        sdpString = localSDP.description;
        /** Set user preferred codecs locally created SDP */
        webRTCCall.setLocalDescription(this, localSDP);
    }

    public void createAnswerToWebRTCCall(WebRTCCall webRTCCall) {
        /** Assign webRTCCall */
        this.webRTCCall = webRTCCall;
        /** Make webRTCCall createAnswer call */
        this.webRTCCall.createAnswer(this);
    }

    /**
     * The SDP parameter is used as the remote description. Step 0 sets a PRANSWER built by
     * modifySDPToRemoveVideoTrack. If that succeeds, step 1 sets the unchanged SDP, and its result
     * goes to the outer onCompletion. If step 0 fails, the chain stops and false is reported at
     * once.
     */
    public void setRemoteSDPOfWebRTCCallWithWorkaround(final WebRTCCall webRTCCall, final SessionDescription localSDP) {
        /** Assign webRTCCall */
        this.webRTCCall = webRTCCall;
        String newSDP = Utils.modifySDPToRemoveVideoTrack(localSDP.description, true);
        SDPObserver obs = new SDPObserver() {
            @Override
            public void onCompletion(boolean status) {
                if (step == 0) {
                    if (status) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "Remote media stream is dropped");
                        /** Set the given SDP as remote SDP */
                        setRemoteSDP(webRTCCall, localSDP);
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while trying to drop Remote media stream");
                        SDPObserver.this.onCompletion(status);
                    }
                } else if (step == 1) {
                    SDPObserver.this.onCompletion(status);
                    logSDPs();
                }
                step = step + 1;
            }
        };
        SessionDescription sd = new SessionDescription(SessionDescription.Type.PRANSWER, newSDP);
        obs.setRemoteSDP(webRTCCall, sd);

    }

    /**
     * Three steps run on a private observer: set the offer as changed by
     * modifySDPToRemoveVideoTrack, set the original offer, then create an answer, which
     * onCreateSuccess sets as local. A failure at any step ends the chain with false on the outer
     * observer.
     */
    public void createAnswerWithWorkaround(final WebRTCCall webRTCCall, final SessionDescription incomingOffer) {
        this.webRTCCall = webRTCCall;
        SessionDescription sd = incomingOffer;
        sd = new SessionDescription(SessionDescription.Type.OFFER, Utils.modifySDPToRemoveVideoTrack(sd.description, true));
        SDPObserver obs = new SDPObserver() {
            @Override
            public void onCompletion(boolean status) {
                if (step == 0) {
                    if (status) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "Remote media stream is dropped");
                        /** Set the offer SDP as remote SDP */
                        setRemoteSDP(webRTCCall, incomingOffer);
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while trying to drop Remote media stream");
                        SDPObserver.this.onCompletion(status);
                    }
                } else if (step == 1) {
                    if (status) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "Remote SDP is set");
                        /** Create answer on the remote offer */
                        createAnswerToWebRTCCall(webRTCCall);
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while setting remote offer");
                        SDPObserver.this.onCompletion(status);
                    }
                } else if (step == 2) {
                    SDPObserver.this.onCompletion(status);
                    logSDPs();
                }
                step = step + 1;
            }
        };
        obs.setRemoteSDP(webRTCCall, sd);
    }

    /**
     * The private observer keeps setLocalOfferAutomatically true. So the answer is set as local
     * before step 1 reports to the outer observer.
     */
    public void createAnswer(final WebRTCCall webRTCCall, final SessionDescription incomingOffer) {
        this.webRTCCall = webRTCCall;
        SDPObserver obs = new SDPObserver() {
            @Override
            public void onCompletion(boolean status) {
                if (step == 0) {
                    if (status) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "Remote SDP is set");
                        /** Create answer on the remote offer */
                        createAnswerToWebRTCCall(webRTCCall);
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while setting remote offer");
                        SDPObserver.this.onCompletion(status);
                    }
                } else if (step == 1) {
                    SDPObserver.this.onCompletion(status);
                    logSDPs();
                }
                step = step + 1;
            }
        };
        obs.setRemoteSDP(webRTCCall, incomingOffer);
    }

    /**
     * True only when no remote level keeps both a non-zero port and an address other than 0.0.0.0.
     */
    protected boolean isRemotelyHeldByRFC2543() {
        return isRemotelyHeld() == RemoteHoldState.REMOTELY_HOLD_OLD;
    }

    private RemoteHoldState isRemotelyHeld() {
        SessionDescription remote = webRTCCall.getRemoteDescription();
        if (remote == null) {
            return RemoteHoldState.REMOTELY_HOLD_NOT;
        }
        List<SDPLevel> levels = SDPParser.getAllMediaLevels(remote.description);
        /** Any active media level that is not held means no remote hold */
        for (SDPLevel level : levels) {
            if (!level.port.equals("") && Integer.parseInt(level.port) != 0 && !level.direction.equals("inactive")
                    && !level.direction.equals("sendonly") && !level.ip.equals("0.0.0.0")) {
                return RemoteHoldState.REMOTELY_HOLD_NOT;
            }
        }
        /** Held by direction attribute while connection address is kept */
        for (SDPLevel level : levels) {
            if (!level.port.equals("") && Integer.parseInt(level.port) != 0 && !level.ip.equals("0.0.0.0")) {
                return RemoteHoldState.REMOTELY_HOLD_NEW;
            }
        }
        return RemoteHoldState.REMOTELY_HOLD_OLD;
    }

    @Override
    public void onCreateSuccess(final SessionDescription origSdp) {
        threadDispatcher.dispatchTask(new Runnable() {
            // A mutable copy, so each edit below can replace it.
            SessionDescription sdp = origSdp;

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "SDP Created Successfully");
                // With no call attached, nothing is set and onCompletion is never called.
                if (null != webRTCCall) {
                    /** Get remote SDP */
                    SessionDescription remote = webRTCCall.getRemoteDescription();
                    boolean hasLocalVideoTrack = webRTCCall.hasActiveVideoTrack();
                    // Hold workaround: every sendrecv becomes sendonly and every recvonly becomes
                    // inactive, across the whole SDP.
                    if (webRTCCall.onHoldWA) {
                        /** Turn sendrecv into sendonly and recvonly into inactive for the hold workaround */
                        String description = sdp.description;
                        description = description.replaceAll("sendrecv", "sendonly");
                        description = description.replaceAll("recvonly", "inactive");
                        /** Create new LocalSDP with modification */
                        SessionDescription sd = new SessionDescription(sdp.type, description);
                        sdp = sd;
                    } else if (webRTCCall.getLocalSDP() == null && sdp.type == SessionDescription.Type.ANSWER && !hasLocalVideoTrack) {
                        // This is the first answer of the call and it has no local video track, so
                        // every sendonly becomes inactive.
                        String description = sdp.description;
                        description = description.replaceAll("sendonly", "inactive");
                        /** Create new LocalSDP with modification */
                        SessionDescription sd = new SessionDescription(sdp.type, description);
                        sdp = sd;
                    } else if (remote != null) {
                        /** Check if remote has video that it only receives */
                        if (remote.description.contains("m=video") && SDPParser.getVideoMediaLevel(remote.description).direction.equals("recvonly")) {
                            /** Check if local has any video track */
                            if (!hasLocalVideoTrack && sdp.description.contains("m=video")) {
                                // The limit of 2 splits only at the first m=video. Text from the
                                // video level onward changes, and the audio level above keeps its
                                // sendonly.
                                String descArr[] = sdp.description.split("m=video", 2);
                                descArr[1] = descArr[1].replaceAll("sendonly", "inactive");
                                SessionDescription sd = new SessionDescription(sdp.type, descArr[0] + "m=video" + descArr[1]);
                                sdp = sd;
                            }
                        }
                    }
                    //check if local SDP contains video mline and copy the audio crypto key to it
                    String audioKey, videoKey;
                    // The video level takes the audio crypto key. Regex metacharacters in the
                    // video key are escaped first so it matches literally.
                    if (Utils.sdpContainsVideoMline(sdp.description)) {
                        audioKey = SDPParser.getAudioMediaLevel(sdp.description).cryptoKey;
                        videoKey = SDPParser.getVideoMediaLevel(sdp.description).cryptoKey;
                        if (!videoKey.equals(audioKey)) {
                            String keytToBeReplaced = videoKey.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\");
                            String newSdpString = sdp.description.replaceAll(keytToBeReplaced, audioKey);
                            SessionDescription sd = new SessionDescription(sdp.type, newSdpString);
                            sdp = sd;
                        }
                    }

                    // The cleanups run in a fixed order: crypto lines, the RTX codec, then
                    // RTCP-mux, which is removed only when Config disables it.
                    sdp = new SessionDescription(sdp.type, Utils.removeCryptoZeroLines(sdp.description));
                    sdp = new SessionDescription(sdp.type, Utils.removeRTXCodec(sdp.description));
                    if (!Config.rtcpmuxEnabled) {
                        sdp = new SessionDescription(sdp.type, Utils.disableRTCPMUX(sdp.description));
                    }
                    /** Save the created SDP */
                    sdpString = sdp.description;

                    // A differing m-line count forces the SDP to be set as local even when
                    // automatic setting is off.
                    boolean numberOfMSectionMismatchInCreatedSDP =
                            SDPParser.getNumberOfMLines(webRTCCall.getLocalSDP()) != SDPParser.getNumberOfMLines(sdpString);

                    if (numberOfMSectionMismatchInCreatedSDP || setLocalOfferAutomatically) {
                        setLocalSDP(webRTCCall, sdp);
                    } else {
                        // Here nothing is set. The codec-adjusted text is stored and success is
                        // reported at once.
                        sdpString = new SDPAdaptor().setPreferredCodecs(sdpString, webRTCCall.getLocalSDP());
                        SDPObserver.this.onCompletion(true);
                    }
                }
            }
        });
    }

    @Override
    public void onSetSuccess() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // If a local description exists and gathering is not COMPLETE, completion waits
                // for PCObserver. This holds even after setting a remote description. The result
                // is the local description with its gathered candidates.
                if (webRTCCall.observer.getICeGatheringState() != PeerConnection.IceGatheringState.COMPLETE
                        && webRTCCall.getLocalDescription() != null) {
                    IceGatheringCompletion completion = new IceGatheringCompletion() {
                        @Override
                        public void onIceGatheringComplete() {
                            sdpString = webRTCCall.getLocalDescription().description;
                            SDPObserver.this.onCompletion(true);
                          }
                    };
                    webRTCCall.observer.waitUntilICEGatheringComplete(completion);
                } else {
                    // With no local description, as after setting a remote offer first, completion
                    // comes at once.
                    if (webRTCCall.getLocalDescription() != null) {
                        sdpString = webRTCCall.getLocalDescription().description;
                    }
                    SDPObserver.this.onCompletion(true);
                }
                /** Query web call media state */
                webRTCCall.getMediaState();
            }

        });
    }

    /**
     * Both failure callbacks end with false. In the multi-step flows, this makes the private
     * observer pass false on to the outer one.
     */
    @Override
    public void onCreateFailure(final String s) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String err = "SDP Creation Failure: " + s;
                LogManager.log(Constants.LogLevel.ERROR, TAG, err);
                SDPObserver.this.onCompletion(false);
            }
        });
    }

    @Override
    public void onSetFailure(final String s) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String err = "SDP Set Failure: " + s;
                LogManager.log(Constants.LogLevel.ERROR, TAG, err + " SDP : \n" + sdpString);
                SDPObserver.this.onCompletion(false);
            }
        });
    }

    /**
     * Prints empty text for a missing local SDP or remote description.
     */
    protected void logSDPs() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "SDPs are negotiated, Local SDP : \n" + (webRTCCall.getLocalSDP() != null ? webRTCCall.getLocalSDP() : ""));
        SessionDescription remote = webRTCCall.getRemoteDescription();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "\n--------------\nRemote SDP : \n" + ((remote != null) ? remote.description : ""));
    }

    /**
     * Remote hold states read from the remote SDP
     */
    private enum RemoteHoldState {
        /**
         * No level has both a non-zero port and a real address.
         */
        REMOTELY_HOLD_OLD,
        /**
         * A level is active by port, address and direction, or there is no remote SDP.
         */
        REMOTELY_HOLD_NOT,
        /**
         * The port and address are kept, but every such level is inactive or sendonly.
         */
        REMOTELY_HOLD_NEW
    }


}
