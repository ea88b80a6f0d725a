/*
 * Rejects a ringing incoming call. The call is ended and disposed locally at once, then a reject
 * request goes to the server, and the app listener learns the result. It is valid only when the
 * call is RINGING and the call's canBeReject flag is set.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class ICallRejectOperation extends AbstractCallOperation {

    public ICallRejectOperation(IncomingCall call) {
        super(call);
        TAG = "ICallRejectOperation";
        operationDescription = "Incoming Call Reject Operation";
        operationID = "incomingCallReject";
        allowedCallStates.add(CallState.Type.RINGING);
    }

    @Override
    protected boolean isValidOperation() {
        // Both conditions must hold; a RINGING call whose canBeReject is false cannot be rejected
        // through this operation.
        return allowedCallStates.contains(call.getCallState().getType()) && ((IncomingCall) call).canBeReject;
    }

    @Override
    protected void executeWithHandler(OperationInterface operationInterface) {
        // The call is ended and disposed before the handler reports finish. The local teardown
        // therefore does not wait on, or depend on, any server response.
        call.setCallState(CallState.Type.ENDED, "Rejected by local user", 9902);
        call.dispose();
        // Finishes synchronously; no WebRTC work is needed to reject.
        operationInterface.onFinish();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler responseHandler = new RestResponseHandler("callDispositionResponse", "CallRejectResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallRejectRequestToServer sent successfully.");
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallRejectRequestToServer failed because of : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };

        // Only the call is sent, with no SDP, since rejecting negotiates no media.
        RequestAdapterFactory.createRequestAdapter().sendRejectCallRequest((IncomingCall) call, responseHandler);
    }

    @Override
    protected void callSuccessOperationCallBack() {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                // Runs through the call's thread dispatcher rather than on the thread that
                // completed the request.
                call.getCallApplicationListener().rejectCallSuccedded((IncomingCall) call);
            }
        });
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().rejectCallFailed((IncomingCall) call, error);
            }
        });
    }
}
