/*
 * Ends a call as a DisposeCallOperation, passing the target disconnected state and whether the
 * remote side started the end. The operation is refused only when the executor is already
 * SENDING_REST and no call id is known yet. When the call's status code is 9901 and it has an id,
 * an end-call request goes to the server, optionally carrying the current state's reason. In any
 * other case the REST step finishes at once without a request.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class EndCallOperation extends DisposeCallOperation {

    /**
     * When true, the end request carries the reason from the call's current state; when false, it
     * sends null.
     */
    private boolean shouldSendReason;

    /**
     * Short form that never sends a reason.
     */
    public EndCallOperation(Call call, CallState disconnectedState, boolean isRemoteAction) {
        this(call, disconnectedState, isRemoteAction, false);
    }

    public EndCallOperation(Call call, CallState disconnectedState, boolean isRemoteAction, boolean sendReason) {
        super(call, disconnectedState, isRemoteAction);
        this.operationDescription = "EndCallOperation";
        this.operationID = "EndCall";
        this.TAG = "EndCallOperation";
        this.shouldSendReason = sendReason;
    }

    @Override
    protected boolean isValidOperation() {
        // Both conditions must hold to refuse: SENDING_REST with a null id is invalid, while
        // SENDING_REST with an id, or any other executor state with a null id, stays valid.
        boolean isValid =  !(call.getOperationExecutor().getExecuterState()==ExecutorStates.SENDING_REST
                && call.getCallId()==null);
        if (isValid == false) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, operationDescription + " Executor state:SENDING_REST and callId is null");
        }
        return isValid;
    }

    /**
     * Only delegates to DisposeCallOperation.
     */
    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        super.executeWithHandler(operationInterface);
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        // A request is sent only for status 9901 with a known id; otherwise onFinish is called
        // directly, so the operation still completes, just with no server round trip.
        if (call.getCallState().getStatusCode() == 9901
                && call.getCallId() != null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Sending " + operationDescription + " REST");
            RestResponseHandler handler = new RestResponseHandler("callControlResponse", "CallEndResponseHandler") {
                @Override
                public final void onFinish(RestResponse response) {
                    operationInterface.onFinish();
                }

                @Override
                public final void onFail(MobileError mobileError) {
                    LogManager.log(Constants.LogLevel.INFO,EndCallOperation.this.TAG,"EndCall failed with reason: " + mobileError.getErrorCode());
                    operationInterface.onFail(mobileError);
                }
            };
            // The reason is read when the request is built, so a state change after this point is
            // not reflected in it.
            RequestAdapterFactory.createRequestAdapter().sendEndCallRequest(call, handler, shouldSendReason ? call.getCallState().getReason() : null);
        } else {
            operationInterface.onFinish();
        }
    }

    /**
     * Success and failure handling are left to DisposeCallOperation.
     */
    @Override
    public void callSuccessOperationCallBack() {
        super.callSuccessOperationCallBack();
    }

    @Override
    public void callFailOperationCallBack(MobileError mobileError) {
        super.callFailOperationCallBack(mobileError);
    }

}
