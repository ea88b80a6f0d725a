package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class corresponds to call update operation. It creates a new local offer
 * with the preferred media attributes or for an ICE restart.
 */
public class CallUpdateOperation extends LocalOfferOperation {

	/**
	 * When true, an ICE restart offer is created instead of one built from the preferred media
	 * attributes.
	 */
	private boolean shouldRestartIce = false;

	/**
	 * Constructor for Call Update Operation
	 *
	 * @param call
	 * @param shouldRestartIce
	 */
	public CallUpdateOperation(Call call, boolean shouldRestartIce) {
		super(call);
		operationDescription = "Call Update Local Offer Operation";
		operationID = "CallUpdate";
		TAG = "CallUpdateOperation";
		allowedCallStates.add(CallState.Type.IN_CALL);
		allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
		allowedCallStates.add(CallState.Type.ON_HOLD);
		allowedCallStates.add(CallState.Type.REMOTELY_HELD);
		this.shouldRestartIce = shouldRestartIce;
	}

	/**
	 * This method executes local offer operation with provided handler
	 *
	 * @param operationInterface
	 */
	@Override
	protected void executeWithHandler(
			final OperationInterface operationInterface) {

		WebRTCHandler handler = new WebRTCHandler() {

			@Override
			public void onSuccess(String localOfferSDP) {
				// Stored in the inherited field before onFinish, so the offer is in place when the
				// operation moves on.
				CallUpdateOperation.this.localOfferSDP = localOfferSDP;
				LogManager.log(Constants.LogLevel.TRACE, CallUpdateOperation.this.TAG,
						"Setting modified sdp succeed, sdp : " + localOfferSDP);
				operationInterface.onFinish();
			}

			@Override
			public void onFail(MobileError mobileError) {
				LogManager.log(Constants.LogLevel.INFO, CallUpdateOperation.this.TAG,
						"Setting modified SDP failed because : "
								+ mobileError.getErrorMessage());
				operationInterface.onFail(mobileError);
			}
		};

		// The ICE restart path does not read preferedMediaAttributes.
		if (shouldRestartIce) {
			this.call.getWebRTCCall().createOfferForIceRestart(handler);
		}

		else {
			// Audio and video follow preferedMediaAttributes, so a change to those attributes
			// takes effect through this offer.
			this.call.getWebRTCCall().createAndSetOutgoingOffer(
					call.preferedMediaAttributes.getLocalAudio(),
					call.preferedMediaAttributes.getLocalVideo(), false,
					handler);
		}
	}

	/**
	 * This method logs success of call operation
	 */
	@Override
	protected void callSuccessOperationCallBack() {

		LogManager.log(Constants.LogLevel.INFO, TAG,
				"Setting modified outgoing offer succeed for call update operation. Ice restarted"
						+ ":" + shouldRestartIce);
	}

	/**
	 * This method logs fail of call operation
	 *
	 * @param mobileError
	 */
	@Override
	protected void callFailOperationCallBack(MobileError mobileError) {
		LogManager
				.log(Constants.LogLevel.ERROR,
						TAG,
						"Setting modified outgoing offer for call update operation failed because of "
								+ mobileError);

	}

}
