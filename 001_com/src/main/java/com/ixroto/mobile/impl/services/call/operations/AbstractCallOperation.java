package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

/**
 * This class represent abstract callOperation. This class is base of call operation class.
 */
abstract class AbstractCallOperation {
    /**
     * Subclasses overwrite this in their constructors so that their logs carry their own name.
     */
    protected String TAG = "Operation";
    /**
     * Unique call operation ID
     */
    String operationID;
    /**
     * Call operation description
     */
    String operationDescription;
    /**
     * Call instance on which call operation is performing.
     */
    Call call;
    /**
     * state array which represents allowed states in which call operation can be performed.
     */
    ArrayList<CallState.Type> allowedCallStates;
    /**
     * The executor state this operation starts in. Subclasses may replace it.
     */
    protected ExecutorStates initialExecutorState = ExecutorStates.EXECUTING_OPERATION;
    protected boolean cancelled = false;
    /**
     * TransferOfferOperation raises this to 150.
     */
    protected int waitingTimeoutValue = 32; // default timeout

    protected AbstractCallOperation(Call call) {
        this.call = call;
        // Starts empty. Each subclass adds the states it accepts, and an operation that adds none
        // must override isValidOperation.
        this.allowedCallStates = new ArrayList<>();
    }

    protected abstract boolean isValidOperation();

    protected abstract void executeWithHandler(OperationInterface operationInterface);

    protected abstract void sendRestToServer(OperationInterface operationInterface);

    /**
     * By default this delegates to the WebRTC call's rollback. Subclasses may override it.
     */
    protected void webRTCRollback(WebRTCHandler webRTCHandler) {
        call.getWebRTCCall().rollback(webRTCHandler);
    }

    protected abstract void callSuccessOperationCallBack();

    protected abstract void callFailOperationCallBack(MobileError error);
}
