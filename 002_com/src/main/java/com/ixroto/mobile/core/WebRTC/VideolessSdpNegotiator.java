/*
 * Applies a remote description in two passes, first with the video track removed and then
 * unchanged, both through the base negotiator. If the first pass fails, the caller's callback
 * receives the failure and the second pass never runs.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.utils.Utils;

import org.webrtc.SessionDescription;

final class VideolessSdpNegotiator extends SdpNegotiator {

	// Applies the remote SDP without video first (an answer as provisional),
	// then the original remote SDP
	@Override
	public final void setRemoteSdp(final WebRTCCall call, final SessionDescription rsdpDescription, final SdpCallback callback) {

		SessionDescription rsdp;

		SessionDescription.Type type = rsdpDescription.type;

		// An answer is downgraded to a provisional answer so the full answer can still be applied
		// afterwards; offers keep their type.
		if (type == SessionDescription.Type.ANSWER) {

			type = SessionDescription.Type.PRANSWER;
		}

		String sdp = Utils
				.modifySDPToRemoveVideoTrack(rsdpDescription.description);

		rsdp = new SessionDescription(type, sdp);

		SdpCallback sdpCallback = new SdpCallback() {

			@Override
			public final void onResult(SdpNegotiator sdpObserver, boolean success, String sdp) {

				if (success) {

					LogManager.log(Constants.LogLevel.TRACE, VideolessSdpNegotiator.this.logTag,
							"Remote media stream is dropped");

					// The second pass uses the unmodified description and the caller's own
					// callback.
					VideolessSdpNegotiator.super.setRemoteSdp(call, rsdpDescription, callback);

				} else {

					LogManager.log(Constants.LogLevel.ERROR, VideolessSdpNegotiator.this.logTag,
							"Error occurred while trying to drop Remote media stream");

					// Reports the SDP text stored by the failed first pass.
					callback.onResult(VideolessSdpNegotiator.this, success, VideolessSdpNegotiator.this.sdp);
				}
			}
		};

		// Starts the first pass; the callback above chains the second one.
		super.setRemoteSdp(call, rsdp, sdpCallback);
	}
}
