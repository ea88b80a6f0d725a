/*
 * Transfers an active call to the party named by callee. No local offer is made:
 * executeWithHandler finishes at once, and sendRestToServer posts the transfer request, disposing
 * the WebRTC call once the server accepts it. The arrival of an incoming answer ends the call and
 * reports the transfer as succeeded. A failed request reports transferCallFailed to the
 * application listener.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class TransferOfferOperation extends LocalOfferOperation {

    private String callee;

    public TransferOfferOperation(Call call, String callee) {
        super(call);
        this.operationDescription = "Transfer Local Offer Operation";
        this.operationID = "Transfer";
        this.TAG = "TransferLocalOfferOperation";
        // Transfer is allowed from the connected state and from each hold state, whether the call
        // is held locally, remotely or both.
        this.allowedCallStates.add(CallState.Type.IN_CALL);
        this.allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        this.allowedCallStates.add(CallState.Type.ON_HOLD);
        this.allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        this.callee = callee;

        // Raised from the base default of 32, so a transfer is given a longer wait than operations
        // that keep the default.
        this.waitingTimeoutValue = 150;
    }

    @Override
    protected void executeWithHandler(final OperationInterface listener) {
        // There is nothing to prepare, so this operation never sets localOfferSDP.
        listener.onFinish();

    }

    @Override
    protected void setIncomingAnswer(String sdp, WebRTCHandler webRTCHandler) {
        // The incoming answer is not applied. Its arrival ends the call with code 9900 and reports
        // the transfer as succeeded (reported first: callbacks of an ENDED call are dropped);
        // webRTCHandler is never called.
        CallState state = new CallState(CallState.Type.ENDED, "Reason not provided", 9900);
        callSuccessOperationCallBack();
        call.dispose(state);
    }

    @Override
    protected void sendRestToServer(final OperationInterface listener) {

        RequestAdapterFactory.createRequestAdapter().sendTransferRequest(call, callee, new RestResponseHandler("callControlResponse", "TransferOperationHandler") {

            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.INFO, TransferOfferOperation.this.TAG, "Call transfer response success. Stopping local media.");
                // The listener is told first, and then local media is released by disposing the
                // WebRTC call; on failure the media is kept.
                listener.onFinish();
                TransferOfferOperation.this.call.getWebRTCCall().dispose();
            }

            @Override
            public void onFail(MobileError error) {
                listener.onFail(error);
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().transferCallSucceed(call);
            }
        }, call);
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {

        //If not provided, create new error object for client
        final MobileError err = error == null ? new MobileError(4007, "Transfer session failed") : error;

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().transferCallFailed(call, err);
            }
        }, call);
    }
}
