package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.Arrays;

/**
 * This class corresponds to CallAcceptOperationBase, the base of operations
 * accepting an incoming remote offer
 *
 */
public class CallAcceptOperationBase extends RemoteOfferOperation {
	boolean videoEnabled;
	boolean remoteSdpContainsVideoMLine;

	/**
	 * Constructor for call accept operation base class
	 *
	 * @param call
	 * @param remoteSdp
	 * @param videoEnabled
	 */
	CallAcceptOperationBase(Call call, String remoteSdp, boolean videoEnabled) {
		super(call, remoteSdp, null);

		// addAll keeps any states already put in the list by the superclass constructor.
		allowedCallStates.addAll(Arrays.asList(CallState.Type.INITIAL,
				CallState.Type.RINGING));
		// This is a plain substring test: any "m=video" in the offer counts, and a null offer
		// counts as having no video line.
		remoteSdpContainsVideoMLine = remoteSdp != null
				&& remoteSdp.contains("m=video");
		this.videoEnabled = videoEnabled;

	}

	/**
	 * This method checks if operation is valid or not, which will fail if the
	 * call state is not allowed or if video is enabled while the incoming offer
	 * does not contain a video m line
	 *
	 * @return true if success else false
	 */
	@Override
	protected boolean isValidOperation() {
		// Fails only when video is requested but the offer lacks a video line. An audio accept of
		// a video offer is allowed.
		if (allowedCallStates.contains(call.getCallState().getType())
				&& !(videoEnabled && !remoteSdpContainsVideoMLine)) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method ignores sending reject call to the server for incoming call
	 */
	@Override
	public void sendRejectRequestToServer() {
		LogManager
				.log(Constants.LogLevel.INFO, TAG,
						"Ignored to send reject request to server for incoming call accept operation");
	}

}
