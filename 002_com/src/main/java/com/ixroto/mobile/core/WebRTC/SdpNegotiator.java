/*
 * Drives SDP offer/answer exchange for a WebRTCCall and reports each outcome through an
 * SdpCallback. For an offer, startOffer asks the call to create one, and onCreateSuccess edits the
 * text and then applies it with setLocalSdp or returns it directly. For a remote offer,
 * handleRemoteOffer applies it, creates an answer and sets that locally. Every WebRTC observer
 * callback is re-dispatched onto the WebRTCThreadDispatcher thread. The call and callback fields
 * are overwritten by each entry point, so one instance serves one negotiation at a time, and a new
 * request replaces the pending callback.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.impl.utilities.Config;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

class SdpNegotiator implements SdpObserver {

	private WebRTCThreadDispatcher	dispatcher;
	private WebRTCCall				call;
	/**
	 * True only while a local description is being set under vanilla ICE; onSetSuccess then waits
	 * for candidate gathering before reporting.
	 */
	private boolean					waitForIceGathering;
	/**
	 * True from the constructor and changed only by startOffer; false makes onCreateSuccess skip
	 * setting the local description when the m-line count is unchanged.
	 */
	private boolean					initialOffer;
	/**
	 * Counts results seen by the handleRemoteOffer wrapper callback: 0 means the remote offer was
	 * just applied, and 1 means the answer was set locally.
	 */
	protected int					negotiationStage;
	/**
	 * Last SDP text handled (remote, created or local); it is passed to callbacks, including on
	 * failure.
	 */
	String							sdp;
	private SdpCallback				callback;
	String							logTag;

	interface SdpCallback {

		void onResult(SdpNegotiator negotiator, boolean status, String sdp);
	}

	protected SdpNegotiator() {

		this.initialOffer = true;
		this.negotiationStage = 0;
		this.logTag = "WebRTC.SDPObserver :: ";

		this.dispatcher = WebRTCThreadDispatcher.getInstance();
	}

	protected final void startOffer(WebRTCCall call, boolean isOffer,
			SdpCallback callback) {

		this.initialOffer = isOffer;
		this.call = call;
		this.callback = callback;
		call.createOffer(this);
	}

	public void setRemoteSdp(WebRTCCall call, SessionDescription rsdp,
			SdpCallback callback) {

		LogManager.log(Constants.LogLevel.INFO, logTag, "Setting remote SDP");
		this.callback = callback;
		this.call = call;
		// Remote descriptions never wait for ICE gathering, so onSetSuccess reports right after
		// the set completes.
		this.waitForIceGathering = false;

		SDPAdaptor Adaptedsdp = new SDPAdaptor();
		String rsdpDescription = Adaptedsdp.checkCyrptoForVideoLevel(rsdp.description);

		rsdpDescription = Utils.removeSSRCOfInactiveMedia(rsdpDescription);
		SessionDescription remoteSdp = new SessionDescription(rsdp.type,
				rsdpDescription);

		sdp = rsdpDescription;
		LogManager.log(Constants.LogLevel.TRACE, logTag, "Setting remote SDP: " + rsdpDescription);
		this.call.setRemoteDescription(this, remoteSdp);
	}

	public final void setLocalSdp(WebRTCCall call, SessionDescription lsdp,
			SdpCallback callback) {

		this.callback = callback;
		this.call = call;
		// The local variable sdp shadows the field; the codec preference is taken relative to the
		// call's current local SDP.
		this.waitForIceGathering = Config.iceOption == ICEOptions.ICE_VANILLA;
		SDPAdaptor Adaptedsdp = new SDPAdaptor();
		String sdp = Adaptedsdp.setPreferredCodecs(lsdp.description, call.getLocalSDP());

		LogManager.log(Constants.LogLevel.INFO, logTag, "Setting local SDP: " + sdp);
		SessionDescription localSdp = new SessionDescription(lsdp.type, sdp);

		this.sdp = localSdp.description;

		call.setLocalDescription(this, localSdp);
	}

	public final void handleRemoteOffer(WebRTCCall call,
			SessionDescription remoteOffer, final SdpCallback callback) {

		this.call = call;

		// The wrapper is reused through both steps: after the remote set (stage 0) it creates the
		// answer, and after the answer is set locally (stage 1) it forwards the result to the
		// caller.
		this.setRemoteSdp(call, remoteOffer, new SdpCallback() {
			@Override
			public final void onResult(SdpNegotiator negotiator, boolean status,
					String sdpDescription) {

				if (negotiationStage == 0) {

					if (status) {

						LogManager.log(Constants.LogLevel.TRACE, logTag, "Remote SDP is set");
						LogManager.log(Constants.LogLevel.INFO, logTag, "Creating answer for WebRTC call");

						// Keep the wrapper as the active callback so the answer's setLocalSdp
						// result comes back here at stage 1 rather than going straight to the
						// caller.
						SdpNegotiator.this.callback = this;
						SdpNegotiator.this.call = call;
						SdpNegotiator.this.call.createAnswer(SdpNegotiator.this);

					} else {

						LogManager.log(Constants.LogLevel.ERROR, logTag, "Error occurred while setting remote offer");
						callback.onResult(negotiator, status, sdp);
					}
				} else if (negotiationStage == 1) {

					callback.onResult(negotiator, status, sdp);
					logNegotiatedSdps();
				}

				// Incremented even after a stage 0 failure, so later results of this negotiation
				// are not forwarded.
				negotiationStage++;
			}
		});
	}

	@Override
	public void onCreateSuccess(final SessionDescription sessionDescription) {

		this.dispatcher.dispatchTask(new Runnable() {

			// Held as a field so the rebuilt description below replaces the one WebRTC delivered.
			SessionDescription	description	= sessionDescription;

			@Override
			public final void run() {

				LogManager.log(Constants.LogLevel.INFO, logTag, "SDP Created Successfully");
				sdp = Utils.checkCryptoKeys(description.description);
				sdp = Utils.removeCryptoZeroLines(sdp);
				sdp = Utils.changeZeroIPValues(sdp);
				sdp = Utils.modifyAudioCodecParameters(sdp);
				sdp = Utils.modifySetupLineIfNeeded(sdp);

				// Hold workaround: for example, "a=sendrecv" becomes "a=sendonly" and "a=recvonly"
				// becomes "a=inactive".
				if (call.onHoldWA) {

					sdp = sdp.replaceAll("recvonly", "inactive").replaceAll(
							"sendrecv", "sendonly");
				}

				// Compares the m-line count of the current local SDP with the new one; for
				// example, 2 against 2 is a match, and 2 against 1 is a mismatch.
				boolean isMismatchedMij = SDPParser.getNumberOfMLines(call
						.getLocalSDP()) != SDPParser.getNumberOfMLines(sdp);

				description = new SessionDescription(description.type, sdp);

				// On a renegotiation with the same m-line count, the edited SDP is handed back
				// without being applied; otherwise it is set locally and reported from
				// onSetSuccess.
				if (!isMismatchedMij && !initialOffer) {

					SDPAdaptor adap = new SDPAdaptor();
					sdp = adap.setPreferredCodecs(sdp, call.getLocalSDP());
					callback.onResult(SdpNegotiator.this, true, sdp);

				} else {

					setLocalSdp(call, description, callback);
				}

			}
		});

	}

	@Override
	public void onSetSuccess() {

		this.dispatcher.dispatchTask(new Runnable() {

			@Override
			public final void run() {

				// All three must hold to defer the result; the listener is stored on the call's
				// observer, and the trickle observer fires it at once.
				if (call.observer.getIceGatheringState() != PeerConnection.IceGatheringState.COMPLETE
						&& call.getLocalDescription() != null
						&& waitForIceGathering) {

					IceEventListener listener = new IceEventListener() {

						@Override
						public final void onIceGatheringComplete() {

							if (call.getLocalDescription() != null) {

								sdp = call.getLocalDescription().description;
								callback.onResult(SdpNegotiator.this, true, sdp);

							} else {

								callback.onResult(SdpNegotiator.this, false,
										sdp);
							}
						}

					};
					call.observer.setCollectionListener(listener);

				} else {

					// Without a local description, the last stored text is reported, such as the
					// remote SDP just applied.
					if (call.getLocalDescription() != null) {

						sdp = call.getLocalDescription().description;
					}

					sdp = Utils.changeZeroIPValues(sdp);
					callback.onResult(SdpNegotiator.this, true, sdp);
				}

				call.getMediaState();
			}
		});
	}

	@Override
	public void onCreateFailure(String error) {

		this.dispatcher.dispatchTask(new Runnable() {

			@Override
			public final void run() {

				// Failures report false together with whatever SDP text was stored last.
				String message = "SDP Creation Failure: " + error;
				LogManager.log(Constants.LogLevel.ERROR, logTag, message);
				callback.onResult(SdpNegotiator.this, false, sdp);
			}
		});
	}

	@Override
	public void onSetFailure(String error) {

		dispatcher.dispatchTask(new Runnable() {

			@Override
			public final void run() {

				String message = "SDP Set Failure: " + error;
				LogManager.log(Constants.LogLevel.ERROR, logTag, message
						+ " SDP : \n" + sdp);

				callback.onResult(SdpNegotiator.this, false, sdp);
			}
		});
	}

	protected final void logNegotiatedSdps() {

		// Null SDPs are logged as empty text.
		String localSdp = (call.getLocalSDP() != null) ? call.getLocalSDP() : "";

		LogManager.log(Constants.LogLevel.TRACE, logTag, "SDPs are negotiated, Local SDP : \n" + localSdp);

		String remoteSdp = call.getRemoteSDP();
		LogManager.log(Constants.LogLevel.TRACE, logTag, "\n--------------\nRemote SDP : \n"
				+ ((remoteSdp != null) ? remoteSdp : ""));
	}
}
