/*
 * Local-offer operation that puts the call on hold. It accepts the call only in IN_CALL or
 * REMOTELY_HELD and builds a hold offer through the WebRTC call. On success it moves the call to
 * ON_HOLD or ON_DOUBLE_HOLD, and either result reaches the application listener through the call's
 * thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class HoldLocalOfferOperation extends LocalOfferOperation {
    public HoldLocalOfferOperation(Call call) {
        super(call);
        operationDescription = "Hold Local Offer Operation";
        operationID = "hold";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);

    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void createOutgoingOffer(WebRTCHandler webRTCHandler) {
        // The media state from before the hold is saved only when leaving IN_CALL; from
        // REMOTELY_HELD the earlier saved value is not overwritten here.
        if (call.getCallState().getType() == CallState.Type.IN_CALL)
            call.setPreviousMediaState(call.getMediaState());
        call.getWebRTCCall().createOutgoingOffer(false, false, true, webRTCHandler);

    }

    @Override
    public void callSuccessOperationCallBack() {
        call.mediaStateChanged(call.getMediaState());

        // Checked after mediaStateChanged: REMOTELY_HELD becomes ON_DOUBLE_HOLD, and any other
        // state, here IN_CALL, becomes ON_HOLD.
        if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
            call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        else
            call.setCallState(CallState.Type.ON_HOLD);

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().holdCallSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        // A failure leaves the call state unchanged and only notifies the listener on the
        // dispatcher.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().holdCallFailed(call, error);
            }
        }, call);
    }
}
