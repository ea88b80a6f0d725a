/*
 * Drives the offer/answer exchange for a WebRTCCall and reports the outcome to the subclass
 * through onCompletion. Create calls pass this object to the PeerConnection, so onCreateSuccess
 * receives the new SDP, rewrites its directions, crypto keys and codec lines, and applies it with
 * setLocalSDP. setRemoteSDP and setLocalSDP both end in onSetSuccess, which reports true at once
 * or, when ICE gathering is unfinished and a local description exists, only after PCObserver
 * signals COMPLETE. A create or set failure reports false. The two workaround methods chain
 * several such steps through a private SDPObserver subclass that counts its completions in step,
 * and every public entry point stores the call in the webRTCCall field that the dispatched
 * callbacks read later.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * 
 * Observer class notify all the success or failure response by sdp creation and modification
 *
 */
public abstract class SDPObserver implements SdpObserver {
	/**
	 * Read by every callback, so an entry method must have run on this instance before any result
	 * arrives.
	 */
	private WebRTCCall webRTCCall ;
	
	private enum RemoteHoldState
	{
		REMOTELY_HOLD_OLD,
		REMOTELY_HOLD_NOT,
		REMOTELY_HOLD_NEW
	}
	
	private String TAG = "WebRTC.SDPObserver :: ";
	/**
	 * Completion counter for the anonymous subclasses in the workaround methods; each of those
	 * methods creates a new instance, so counting starts at 0 on every run.
	 */
	public int step = 0;
	/**
	 * Last SDP text this instance handed to a set call, logged in masked form if that set fails.
	 */
	private String sdpString;
    private WebRTCThreadDispatcher threadDispatcher;

	protected SDPObserver()
	{
        threadDispatcher = WebRTCThreadDispatcher.getInstance();
	}
	
	/**
	 * Receives true after a successful set, possibly deferred until ICE gathering completes, and
	 * false after any create or set failure.
	 */
	public abstract void onCompletion(boolean operation);

	/**
	 * Create offer SDP.
	 * 
	 * @param call WebRTCcall obeject.
	 */
	public void createOfferToWebRTCCall(WebRTCCall call)
	{
		this.webRTCCall = call;
		// Passing this as the observer routes the created SDP to onCreateSuccess, which rewrites
		// it and applies it as the local description.
		this.webRTCCall.peerConnection.createOffer (
				SDPObserver.this,
				Utils.createMediaConstraints(webRTCCall.willSendVideo, webRTCCall.useSingleMLine));
	}

	/**
	 * Set remote SDP.
	 * 
	 * @param call WebRTCcall obeject.
	 * @param remoteSDP Remote SDP.
	 */
	public void setRemoteSDP(WebRTCCall call, SessionDescription remoteSDP)
	{
		this.webRTCCall = call;
		SDPAdaptor adaptor = new SDPAdaptor();
		// The remote text is rewritten by SDPAdaptor before use, and the rewritten text, not the
		// input, is what gets applied and is logged on failure.
		String sdp = adaptor.checkCyrptoForVideoLevel(remoteSDP.description);

		remoteSDP = new SessionDescription(remoteSDP.type, sdp);
		this.sdpString = sdp;
		this.webRTCCall.peerConnection.setRemoteDescription(this, remoteSDP);
	}

	/**
	 * Set local SDP after creating Offer and Answer.
	 * 
	 * @param call WebRTCcall obeject.
	 * @param localSDP Local SDP.
	 */
	public void setLocalSDP(WebRTCCall call, SessionDescription localSDP)
	{
		this.webRTCCall = call;
		SDPAdaptor adaptor = new SDPAdaptor();
		// Codec preference is computed from the new SDP together with the call's current local
		// SDP, and only the result is applied.
		String sdp = adaptor.setPreferredCodecs(localSDP.description, call.getLocalSDP());

		localSDP = new SessionDescription( localSDP.type, sdp);
		this.sdpString  = localSDP.description;
		this.webRTCCall.peerConnection.setLocalDescription(this, localSDP);
	}

	/**
	 * Create answer SDP.
	 * 
	 * @param call WebRTCcall obeject.
	 */
	public void createAnswerToWebRTCCall(WebRTCCall call)
	{
		this.webRTCCall = call;
		// As with offers, the answer comes back through onCreateSuccess and is applied locally
		// there.
		this.webRTCCall.peerConnection.createAnswer(
				SDPObserver.this,
				Utils.createMediaConstraints(webRTCCall.willSendVideo, webRTCCall.useSingleMLine));
	}

	/**
	 * Set remote SDP in two steps: first the SDP without its video track
	 * as a provisional answer, then the original remote SDP.
	 * 
	 * @param call WebRTCcall obeject.
	 * @param remoteSDP Remote SDP.
	 */
	public void setRemoteSDPOfWebRTCCallWithWorkaround(final WebRTCCall call,
			SessionDescription remoteSDP)
	{
		this.webRTCCall = call;
		String sdp;
		final SessionDescription sdpToApply = remoteSDP;

		// The stripped copy is applied first, and sdpToApply, the unchanged input, second.
		sdp = Utils.modifySDPToRemoveVideoTrack(remoteSDP.description, true);

		// The inner observer receives every PeerConnection result of this chain, while this outer
		// instance only gets the final outcome through SDPObserver.this.onCompletion. Trace: step
		// 0 is the stripped PRANSWER; on success the full SDP is set through the same inner
		// observer and step 1 forwards its result. On a failure at step 0, false is forwarded and
		// the chain stops because nothing else is set.
		SDPObserver dummyObserver = new SDPObserver()
		{
			public void onCompletion(boolean operation)
			{
				if (step == 0)
				{
					if (operation)
					{
						LogManager.log(LogLevel.TRACE, TAG, "Remote media stream is dropped");
						this.setRemoteSDP(call, sdpToApply);
					}
					else
					{
						LogManager.log(LogLevel.ERROR, TAG, "Error occurred while trying to drop Remote media stream");
						SDPObserver.this.onCompletion(operation);
					}
				}

				else
					if (step == 1)
					{
						SDPObserver.this.onCompletion(operation);
					}
				step++;
			}
		};

		// Typed PRANSWER whatever type the input had; the second set keeps the input's own type.
		SessionDescription offerSDP =
				new SessionDescription(SessionDescription.Type.PRANSWER, sdp);
		dummyObserver.setRemoteSDP(call, offerSDP);
	}

	/**
	 * Set the offer without its video track as remote SDP, then the
	 * original offer, and create the answer afterwards.
	 * 
	 * @param call
	 *            WebRTCcall obeject.
	 * @param offerSDP
	 *            offer SDP.
	 */
	public void createAnswerWithWorkaround(final WebRTCCall call,
			SessionDescription offerSDP)
	{
		this.webRTCCall = call;
		String sdp;
		final SessionDescription sdpToApply = offerSDP;

		sdp = Utils.modifySDPToRemoveVideoTrack(offerSDP.description, true);

		// Same chain with one extra step. Trace: step 0 sets the stripped offer and step 1 sets
		// the full offer. On success, createAnswerToWebRTCCall runs on the inner observer, because
		// the inherited method wins over the enclosing one, so its onCreateSuccess rewrites and
		// sets the local answer, and that result, or a create failure, reaches step 2, which
		// forwards it. A failure at step 0 or 1 forwards false and stops the chain.
		SDPObserver dummyObserver = new SDPObserver()
		{
			public void onCompletion(boolean operation)
			{
				if (step == 0)
				{
					if (operation)
					{
						LogManager.log(LogLevel.TRACE, TAG, "Remote media stream is dropped");
						this.setRemoteSDP(call, sdpToApply);
					}
					else
					{
						LogManager.log(LogLevel.ERROR, TAG, "Error occurred while trying to drop Remote media stream");
						SDPObserver.this.onCompletion(operation);
					}
				}
				else if (step == 1)
				{
					if (operation)
					{
						LogManager.log(LogLevel.TRACE, TAG, "Remote SDP is set");
						createAnswerToWebRTCCall(call);
					}
					else
					{
						LogManager.log(LogLevel.ERROR, TAG, "Error occurred while setting remote offer");
						SDPObserver.this.onCompletion(operation);
					}
				} else if (step == 2)
				{
					SDPObserver.this.onCompletion(operation);
				}
				step++;
			}
		};
		// Typed OFFER for the first set; the second set keeps the input's own type.
		SessionDescription offer =
				new SessionDescription(SessionDescription.Type.OFFER, sdp);
		dummyObserver.setRemoteSDP(call, offer);
	}

	/**
	 * This is a check for RFC2543 hold request. It is true when every media
	 * level of the remote SDP with a non-zero port has its connection data
	 * set to 0.0.0.0 aka old style hold.
	 */
	protected boolean isRemotelyHeldByRFC2543()
	{
		if (isRemotelyHeld() == RemoteHoldState.REMOTELY_HOLD_OLD)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private RemoteHoldState isRemotelyHeld()
	{
		// Without a remote description there is nothing to inspect, so the call counts as not
		// held.
		if (webRTCCall.getRemoteDescription() == null)
		{
			return RemoteHoldState.REMOTELY_HOLD_NOT;
		}

		List<SDPLevel> sdpLevels = SDPParser.getAllMediaLevels(webRTCCall.getRemoteDescription().description);

		for (SDPLevel level : sdpLevels)
		{
			if (!level.port.equals("") && Integer.parseInt(level.port) != 0)
			{
				if (!level.direction.equals("inactive") && !level.direction.equals("sendonly") && !level.ip.equals("0.0.0.0"))
				{
					return RemoteHoldState.REMOTELY_HOLD_NOT;
				}
			}
		}

		for (SDPLevel level : sdpLevels)
		{
			if (!level.port.equals("") &&  Integer.parseInt(level.port) != 0)
			{
				if (!level.ip.equals("0.0.0.0"))
				{
					return RemoteHoldState.REMOTELY_HOLD_NEW;
				}
			}
		}

		return RemoteHoldState.REMOTELY_HOLD_OLD;
	}

	/**
	 * Masks the SRTP key material of an SDP before it is logged.
	 */
	private static String maskCryptoKeys(Object sdp)
	{
		if (sdp == null)
		{
			return null;
		}
		// Each "inline:" followed by a run of characters other than '|' or whitespace is replaced,
		// so "inline:KEY|2^20" becomes "inline:***|2^20" and any part after the bar stays
		// readable.
		return String.valueOf(sdp).replaceAll("inline:[^|\\s]+", "inline:***");
	}

	/* (non-Javadoc)
	 * @see org.webrtc.SdpObserver#onCreateSuccess(org.webrtc.SessionDescription)
	 */
	@Override
    public void onCreateSuccess(final SessionDescription origSdp) {
        threadDispatcher.dispatchTask(
                new Runnable() {
					// Copied into a field so run can reassign it, since the captured parameter is
					// final.
					SessionDescription sdp = origSdp;
                    @Override
                    public void run() {

						LogManager.log(LogLevel.INFO, TAG, "SDP Created Successfully");
						// With no call set the SDP is dropped: nothing is applied and onCompletion
						// is not called.
						if (webRTCCall != null) {
							boolean hasActiveVideoTrack = webRTCCall.hasActiveVideoTrack();


							// Only the first matching branch of this chain runs. Under onHoldWA
							// every sendrecv becomes sendonly and every recvonly becomes inactive,
							// in that order, so a sendrecv line ends as sendonly rather than
							// inactive.
							if (webRTCCall.onHoldWA) {
								String mryoutput = sdp.description
										.replaceAll("sendrecv", "sendonly");
								mryoutput = mryoutput.replaceAll("recvonly",
										"inactive");
								sdp = new SessionDescription(sdp.type, mryoutput);
							}

							else if (webRTCCall.getLocalSDP() == null
									&& sdp.type == SessionDescription.Type.ANSWER
									&& !hasActiveVideoTrack) {
								// For a first answer with no active local video, every sendonly in
								// the whole SDP becomes inactive, audio included.
								String mryoutput = sdp.description
										.replaceAll("sendonly", "inactive");
								sdp = new SessionDescription(sdp.type, mryoutput);
							}

							else if (webRTCCall.getRemoteDescription() != null
									&& webRTCCall.getRemoteDescription().description
											.contains("m=video")
									&& SDPParser.getVideoMediaLevel(webRTCCall
											.getRemoteDescription().description).direction
											.equals("recvonly") // Remote Video
																// is set to
																// recvonly
									&& !hasActiveVideoTrack // LocalVideo is
															// inactive
									&& sdp.description.contains("m=video")
							) {

								// Only the text after the first "m=video" is rewritten, so earlier
								// audio levels keep sendonly; a later video m-line is kept and
								// rewritten too.
								String[] segments = sdp.description.split("m=video", 2);
								// segments[1] exists because the branch condition required the SDP
								// to contain m=video; this branch runs when the remote video level
								// is recvonly and no local video track is active.
								String tmp = segments[1];
								tmp = tmp.replaceAll("sendonly", "inactive");
								sdp = new SessionDescription(sdp.type, segments[0]
										+ "m=video" + tmp);
							}

							if (Utils.sdpContainsVideoMline(sdp.description)) {
								// Use the audio encryption key for the video
								// m-line when the two keys differ.
								String audioCryptoKey = SDPParser.getAudioMediaLevel(sdp.description).cryptoKey;
								String videoCryptoKey = SDPParser.getVideoMediaLevel(sdp.description).cryptoKey;

								// Keys that are already equal leave the SDP untouched.
								if (!videoCryptoKey.equals(audioCryptoKey)) {
									// A backslash is inserted before each listed regex
									// metacharacter so the key is matched literally, e.g. "a+b/c"
									// becomes "a\+b/c"; the replace below then swaps every
									// occurrence of the video key anywhere in the SDP.
									String videoCryptoKeyReg = videoCryptoKey.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])",
                                                    "\\\\");

									String mryoutput = sdp.description.replaceAll(
                                            videoCryptoKeyReg, audioCryptoKey);
									sdp = new SessionDescription(sdp.type, mryoutput);
								}
							}

							// Applied to every created SDP after the direction and key edits, just
							// before it is set locally through setLocalSDP.
							sdp = new SessionDescription(sdp.type,
									Utils.removeCryptoZeroLines(sdp.description));
							sdp = new SessionDescription(sdp.type,
									Utils.removeRTXCodec(sdp.description));
							setLocalSDP(webRTCCall, sdp);
						}
                    }
                });
	}

	/* (non-Javadoc)
	 * @see org.webrtc.SdpObserver#onSetSuccess()
	 */
	@Override
	public void onSetSuccess() {
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // Both local and remote set successes land here. Completion waits for ICE
                        // gathering only when gathering is unfinished and a local description
                        // exists. PCObserver keeps just one callback, so a second deferral before
                        // COMPLETE replaces this one.
                        if (webRTCCall.observer.getICeGatheringState() != PeerConnection.IceGatheringState.COMPLETE
                                && webRTCCall.peerConnection.getLocalDescription() != null) {
                            Callback callBack = new Callback() {
                                @Override
                                public void invoke() {
                                    LogManager.log(LogLevel.INFO,TAG, "SDP is set succesfully, Local SDP : \n"
                                            + (webRTCCall.getLocalSDP() != null ? maskCryptoKeys(webRTCCall.getLocalSDP()) : "")
                                            + "\n--------------\nRemote SDP : \n"
                                            + (webRTCCall.getRemoteDescription() != null ? maskCryptoKeys(webRTCCall.getRemoteDescription().description) : ""));
                                    SDPObserver.this.onCompletion(true);
                                }
                            };
                            webRTCCall.observer.waitUntilICEGatheringComplete(callBack);
                        } else {
                            // Same masked log as the deferred path, written immediately because no
                            // wait is needed.
                            LogManager.log(LogLevel.INFO,TAG, "SDP is set succesfully, Local SDP : \n"
                                    + (webRTCCall.getLocalSDP() != null ? maskCryptoKeys(webRTCCall.getLocalSDP()) : "")
                                    + "\n--------------\nRemote SDP : \n"
                                    + (webRTCCall.getRemoteDescription() != null ? maskCryptoKeys(webRTCCall.getRemoteDescription().description) : ""));
                            SDPObserver.this.onCompletion(true);
                        }
                    }
                });
	}

	/* (non-Javadoc)
	 * @see org.webrtc.SdpObserver#onCreateFailure(java.lang.String)
	 */
	@Override
	public void onCreateFailure(final String error) {
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        String s = "SDP Creation Failure: " + error;
                        LogManager.log(LogLevel.ERROR, TAG, s);
                        // The failure is reported as false with no retry; in the workaround chains
                        // this stops further steps.
                        SDPObserver.this.onCompletion(false);
                    }
                });

	}

	/* (non-Javadoc)
	 * @see org.webrtc.SdpObserver#onSetFailure(java.lang.String)
	 */
	@Override
	public void onSetFailure(final String error) {
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        String s = "SDP Set Failure: " + error;
                        // sdpString holds the last SDP this instance tried to set, masked so key
                        // material stays out of the log.
                        LogManager.log(LogLevel.ERROR, TAG,s+" SDP : \n"+maskCryptoKeys(sdpString));
                        SDPObserver.this.onCompletion(false);
                    }
                });

	}
	
}
