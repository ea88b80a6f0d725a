/*
 * Peer connection observer for trickle ICE: gathering waits finish at once, and each new candidate
 * is forwarded to the call interface as JSON on the dispatcher thread.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

final class TrickleIceObserver extends PeerConnectionObserver {

	protected TrickleIceObserver() {

		this.tag = "WebRTC.PCObserverTrickle";

		this.threadDispatcher = WebRTCThreadDispatcher.getInstance();
	}

	@Override
	protected final void setCollectionListener(IceEventListener listener) {

		// With trickle ICE there is no need to wait for candidate gathering
		listener.onIceGatheringComplete();
	}

	@Override
	public final void onIceCandidate(final IceCandidate candidate) {

		// Runs on the shared WebRTC dispatcher thread, like the SdpNegotiator callbacks.
		this.threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public final void run() {

				LogManager.log(Constants.LogLevel.INFO, tag, "New ICE Candidate: "
						+ candidate);

				try {

					// Keys mirror the IceCandidate fields; sdpMLineIndex is stored as a number.
					JSONObject json = new JSONObject();
					json.put("candidate", candidate.sdp);
					json.put("sdpMid", candidate.sdpMid);
					json.put("sdpMLineIndex", candidate.sdpMLineIndex);

					call.getWebRTCCallInterface().onIceCandidate(json);

				} catch (JSONException e) {

					// On a JSON error the candidate is only logged and is not forwarded.
					LogManager.log(Constants.LogLevel.ERROR, tag, "JSON parse exception",
							e);
				}
			}
		});
	}
}
