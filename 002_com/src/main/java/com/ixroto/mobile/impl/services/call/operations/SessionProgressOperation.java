/*
 * Applies a provisional answer SDP to an outgoing call that is dialing, ringing or already in
 * session progress, and moves the call to the success state. There is no server request:
 * sendRestToServer finishes at once, so the executor completes the operation right after the
 * WebRTC step. The callbacks only log, and OperationExecutor lets an AnswerOperation queue behind
 * this operation.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class SessionProgressOperation extends CallOperation {
    private String remotePRAnswerSDP;
    private CallState successState;

    public SessionProgressOperation(Call call, String remotePRAnswerSDP) {
        super(call);
        this.operationDescription = "Session Progress Operation";
        this.operationID = "SessionProgress";
        TAG = "SessionProgressOperation";

        // isValidOperation accepts only these three call states; in any other state the executor
        // fails the operation with 4005.
        allowedCallStates.add(CallState.Type.DIALING);
        allowedCallStates.add(CallState.Type.RINGING);
        allowedCallStates.add(CallState.Type.SESSION_PROGRESS);
        this.remotePRAnswerSDP = remotePRAnswerSDP;
        // Default state with reason code 9900; setSuccessState replaces it, and the change applies
        // only if made before the WebRTC step succeeds.
        this.successState = new CallState(CallState.Type.SESSION_PROGRESS, "Reason not provided", 9900);
    }

    @Override
    protected boolean isValidOperation() {
        return (allowedCallStates.contains(call.getCallState().getType()));
    }

    @Override
    protected void executeWithHandler(final OperationInterface callback) {
        call.getWebRTCCall().incomingAnswer(remotePRAnswerSDP, true, new WebRTCHandler() {
            @Override
            public void onSuccess(String s) {
                call.setCallState(successState);
                callback.onFinish();
            }

            @Override
            public void onFail(MobileError error) {

                LogManager.log(Constants.LogLevel.ERROR, SessionProgressOperation.this.TAG, "Incoming pranswer sdp " + "can not be set because of error " + error.getErrorMessage() + ". SDP is: " + remotePRAnswerSDP);
                // A failed provisional answer is logged but reported as finished, so the executor
                // counts it as a success: no rollback, no state change, and the next queued
                // operation proceeds.
                callback.onFinish();
            }
        });
    }

    @Override
    protected void sendRestToServer(OperationInterface operationInterface) {
        operationInterface.onFinish();
    }

    @Override
    public void callSuccessOperationCallBack() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "finished successfully");
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "failed with error : " + error.getErrorMessage());
    }

    public void setSuccessState(CallState successState) {
        this.successState = successState;
    }
}
