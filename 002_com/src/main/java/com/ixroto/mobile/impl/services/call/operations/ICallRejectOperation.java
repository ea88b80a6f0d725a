/*
 * Rejects an incoming call while it is INITIAL or RINGING and marked as rejectable. Execution
 * disposes the call locally as ENDED with code 9902. The reject request is sent to the server
 * after that, and its result goes to the application listener. The local end therefore does not
 * depend on the server's answer.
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

import java.util.Arrays;

public class ICallRejectOperation extends CallOperation {

    public ICallRejectOperation(IncomingCall call) {
        super(call);
        this.operationDescription = "Incoming Call Reject Operation";
        this.operationID = "IncomingCallReject";
        this.TAG = "ICallRejectOperation";
        // These states are the only ones in which a reject is accepted.
        allowedCallStates.addAll(Arrays.asList(CallState.Type.INITIAL,CallState.Type.RINGING));
    }

    @Override
    protected boolean isValidOperation() {
        // Both must hold: for example, a RINGING call with canBeReject false is refused.
        if (allowedCallStates.contains(call.getCallState().getType()) && ((IncomingCall) call).canBeReject) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // The call is ended locally before the server is contacted, so a failed reject request
        // still leaves it disposed.
        CallState disconnect = new CallState(CallState.Type.ENDED, "Rejected by local user", 9902);
        call.dispose(disconnect);
        operationInterface.onFinish();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler handler = new RestResponseHandler("callDispositionResponse", "CallRejectResponseHandler") {
            @Override
            public final void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE, ICallRejectOperation.this.TAG, "sendICallRejectRequestToServer sent successfully.");
                operationInterface.onFinish();
            }
            @Override
            public final void onFail(MobileError mobileError) {
                LogManager.log(Constants.LogLevel.TRACE, ICallRejectOperation.this.TAG, "sendICallRejectRequestToServer failed because of : " + mobileError.getErrorMessage());
                operationInterface.onFail(mobileError);
            }
        };
        // The call was constructed as an IncomingCall, so this cast holds.
        RequestAdapterFactory.createRequestAdapter().sendRejectCallRequest((IncomingCall) call, handler);
    }

    @Override
    protected void callSuccessOperationCallBack() {
        // Success reports to the listener only; the state was already changed at execution.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().rejectCallSuccedded((IncomingCall) call);
            }
        });
    }

    @Override
    protected void callFailOperationCallBack(final MobileError mobileError) {
        // The listener is told of the failure, but the local disposal is not undone.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().rejectCallFailed((IncomingCall) call, mobileError);
            }
        });
    }
}
