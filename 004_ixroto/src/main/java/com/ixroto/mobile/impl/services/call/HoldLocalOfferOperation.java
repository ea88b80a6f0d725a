/*
 * Specializes the local-offer flow for putting a call on hold. The operation is valid only from
 * IN_CALL or REMOTELY_HELD, and it creates the hold offer on the call's WebRTC call. After success
 * it reports the media state, moves the call to ON_HOLD or ON_DOUBLE_HOLD, and notifies the
 * application listener through the thread dispatcher. Failure only notifies the listener and
 * leaves the call state unchanged.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;

public class HoldLocalOfferOperation extends LocalOfferOperation {

	
	public HoldLocalOfferOperation(Call call) {
		super(call);
		operationDescription = "Hold Local Offer Operation";
		operationID = "hold";
		allowedCallStates.add(CallStates.IN_CALL);
		allowedCallStates.add(CallStates.REMOTELY_HELD);
	}

	@Override
	protected boolean isValidOperation() {
		if (allowedCallStates.contains(call.getCallState()))
			return true;
		else
			return false;
	}

	@Override
	protected void createOutgoingOffer(WebRTCHandler webRTCHandler) {
			
			// Remember the media state from before the hold
			if (call.getCallState() == CallStates.IN_CALL)
				call.previousMediaState = call.getMediaState();
			
			call.webRTCCall.createOutgoingOffer(false, false, true,
					webRTCHandler);
	}

	@Override
	protected void callSuccessOperationCallBack() {
		
		call.mediaStateChanged(call.getMediaState());

		// Update the call states
		if (call.getCallState() == CallStates.REMOTELY_HELD)
			call.setCallState(CallStates.ON_DOUBLE_HOLD);
		else
			call.setCallState(CallStates.ON_HOLD);

		call.threadDispatcher.dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				call.callApplicationInterface.holdCallSucceed(call);
			}
		});
	}

	@Override
	protected void callFailOperationCallBack(final MobileError error) {
		
		call.threadDispatcher.dispatchCallback(new Runnable() {
			
			@Override
			public void run() {
				call.callApplicationInterface.holdCallFailed(call, error);
			}
		});
		
	}

}
