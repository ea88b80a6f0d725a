/*
 * Applies a remote answer SDP to a call's WebRTC session, but only while the call is dialing,
 * ringing, answering or in session progress. Execution marks the call IN_CALL before handing the
 * SDP to the WebRTC layer. On success the operation finishes; on failure the call is disposed and
 * the error is reported. No request goes to the server, and the final success and failure
 * callbacks only log.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Answer operation
 */
public class AnswerOperation extends AbstractCallOperation
{

    /**
     * remote SDP that will be set
     */
    private String remoteAnswerSDP;

    /**
     * Constructor
     * @param call
     *              call for which operation is called
     * @param answerSDP
     *              remote answer SDP that will be set
     */
    public AnswerOperation(Call call, String answerSDP)
    {
        super(call);

        this.TAG = "AnswerOperation";
        // These four states are the only ones isValidOperation accepts; any other current state,
        // such as IN_CALL, makes the operation invalid.
        this.allowedCallStates.add(CallState.Type.DIALING);
        this.allowedCallStates.add(CallState.Type.RINGING);
        this.allowedCallStates.add(CallState.Type.ANSWERING);
        this.allowedCallStates.add(CallState.Type.SESSION_PROGRESS);

        this.remoteAnswerSDP=answerSDP;
    }

    /**
     * checks if operation can be executed now depending on current call state.
     * @return
     */
    @Override
    protected boolean isValidOperation()
    {
        return this.allowedCallStates.contains(call.getCallState().getType()) ? true : false;
    }
    /**
     * Execute operation
     * @param operationInterface
     *          callback
     */
    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        // The state changes before the SDP is applied. The call therefore reads IN_CALL while
        // incomingAnswer is still running, and it still reads IN_CALL if that step then fails.
        call.setCallState(CallState.Type.IN_CALL);

        /*
          ************************ WEB RTC **************************
         */
        call.getWebRTCCall().incomingAnswer(remoteAnswerSDP, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp)
            {
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming Answer sdp can not be set because of error : " +
                        error.getErrorMessage() + "\n Ending call. SDP : " + remoteAnswerSDP);

                // The call is disposed before the failure is reported, so whoever handles onFail
                // sees a call that has already been torn down.
                call.dispose();
                operationInterface.onFail(error);
            }
        });
    }

    @Override
    protected void sendRestToServer(OperationInterface operationInterface)
    {
        // Completes at once because answering sends no server request here.
        operationInterface.onFinish();
    }

    @Override
    public void callSuccessOperationCallBack()
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "finished succcessfully");
    }

    @Override
    public void callFailOperationCallBack(MobileError error)
    {
        LogManager.log(Constants.LogLevel.ERROR, TAG, " failed with error : " + error.getErrorMessage());
    }

}
