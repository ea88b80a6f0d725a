package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

/**
 * Base for call operations. Subclass constructors set the id, description, TAG and allowed states
 * after calling this constructor.
 */
public abstract class CallOperation {

    // operation's Id
    String operationID;

    // operation description
    String operationDescription;

    // containing all allowed states for the operation.
    ArrayList<CallState.Type> allowedCallStates;

    // call object, which the operation executed on
    Call call;

    // TAG for debugging
    protected String TAG = "Operation";

    // executor state that the operation is executed in
    protected ExecutorStates initialExecutorState = ExecutorStates.EXECUTING_OPERATION;

    // indicating if operation had been canceled while it was executing
    protected boolean cancelled = false;

    /**
     * Default waiting timeout. TransferOfferOperation raises it to 150.
     */
    protected int waitingTimeoutValue = 32;

    // constructor, should be called by inheritance class.
    protected CallOperation(Call call) {
        this.call = call;
        // Starts empty; each subclass adds the states it accepts.
        this.allowedCallStates = new ArrayList<CallState.Type>();
    }

    // the function specifies if an operation is allowed to be performed
    protected abstract boolean isValidOperation();

    // the function execute the operation  with listener handler. the operation execution will
    // definded in this method
    protected abstract void executeWithHandler(OperationInterface listener);

    // the function sends  rest request to the server notifying the server on current call operation
    protected abstract void sendRestToServer(OperationInterface listener);

    // roll back to original peerConnection
    protected void webRTCRollback(WebRTCHandler handler) {
        // Default rollback. The video start and stop operations first re-offer the previous video
        // setting before delegating here.
        call.getWebRTCCall().rollback(handler);
    }

    // the function handle call operation success - it should handle flow after All operations had
    // been finished
    protected abstract void callSuccessOperationCallBack();

    // the function handle call operation failed- it  should handle error flow.
    protected abstract void callFailOperationCallBack(MobileError error);

}
