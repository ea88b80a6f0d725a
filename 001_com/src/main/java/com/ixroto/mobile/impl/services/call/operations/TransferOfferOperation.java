/*
 * Transfers the call to another party by sending a transfer request to the server, without
 * creating a new offer first. A successful server reply completes the operation and disposes the
 * WebRTC call, while an incoming answer disposes the whole call and reports success. Results reach
 * the application listener through the call's thread dispatcher.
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

/**
 * This class represents Transfer Operation. With this operation the current call is transferred to another party and the call gets disposed when the transfer succeeds.
 */
public class TransferOfferOperation extends LocalOfferOperation {
    /**
     * transfer call info contains callee information.
     */
    private String callee;
    /**
     * Declared here instead of assigning the inherited TAG, so it hides that field and only code
     * in this class reads this value.
     */
    private final String TAG = "TransferLocalOfferOperation";

    public TransferOfferOperation(Call call, String MobileContact) {
        super(call);
        this.callee = MobileContact;
        operationDescription = "Transfer Local Offer Operation";
        this.operationID = "Transfer";
        // Waits 150 instead of the default 32 set in the base class.
        this.waitingTimeoutValue = 150;
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // No offer is created, so localOfferSDP is not set by this operation.
        operationInterface.onFinish();
    }

    @Override
    protected void setIncomingAnswer(String sdp, WebRTCHandler webRTCHandler) {
        // The sdp and handler are not used; the call is disposed before success is reported.
        call.dispose();
        callSuccessOperationCallBack();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler restResponseHandler = new RestResponseHandler("callControlResponse","TransferOperationHandler") {
            @Override
            public void onFinish(RestResponse restResponse) {
                LogManager.log(Constants.LogLevel.INFO, TransferOfferOperation.this.TAG, "Call transfer response success. Stopping local media.");
                // The operation is finished before the local media is disposed.
                operationInterface.onFinish();
                call.getWebRTCCall().dispose();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
            }
        };
        RequestAdapterFactory.createRequestAdapter().sendTransferRequest(call, callee, restResponseHandler);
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
        if (error == null) {
            // A null error is replaced by code 4007 so the listener always receives an error
            // object.
            error = new MobileError(4007, "Transfer session failed");
        }
        // Copied to a final local because the anonymous Runnable can only capture effectively
        // final variables, and error may have been reassigned above.
        final MobileError transferError = error;
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().transferCallFailed(call, transferError);

            }
        }, call);
    }
}
