/*
 * Puts a call on hold by creating a local WebRTC offer, which the inherited LocalOfferOperation
 * code then sends to the server and later pairs with the remote answer. It is valid from IN_CALL
 * or REMOTELY_HELD. On success it picks ON_DOUBLE_HOLD or ON_HOLD from the state it started in,
 * and on failure it only informs the listener.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class HoldLocalOfferOperation extends LocalOfferOperation {

    public HoldLocalOfferOperation(Call call) {
        super(call);
        this.operationDescription = "Hold Local Offer Operation";
        this.operationID = "Hold";
        this.TAG = "HoldLocalOfferOperation";
        // These two states feed the inherited isValidOperation check, so any other state refuses
        // the hold.
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        call.getWebRTCCall().createOutgoingOffer(false, false, true , new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                // Stored for LocalOfferOperation's sendRestToServer and setIncomingAnswer, both of
                // which read localOfferSDP.
                localOfferSDP = sdp;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + localOfferSDP);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError mobileError) {
                operationInterface.onFail(mobileError);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // A hold from REMOTELY_HELD becomes ON_DOUBLE_HOLD, and one from IN_CALL becomes ON_HOLD.
        // The state is set before the listener callback is dispatched.
        if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
            call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        } else {
            call.setCallState(CallState.Type.ON_HOLD);
        }
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().holdCallSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(final MobileError mobileError) {
        // The call state is left as it was on failure.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().holdCallFailed(call, mobileError);
            }
        }, call);
    }
}
