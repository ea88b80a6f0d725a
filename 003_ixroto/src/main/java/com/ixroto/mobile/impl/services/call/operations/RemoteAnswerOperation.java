/*
 * Applies an answer or provisional answer from the remote side to the WebRTC call. On success it
 * moves the call to the state the caller gives and reports the new WebRTC media state. A failure
 * is only logged and leaves the call state as it was.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class RemoteAnswerOperation {

    private String operationID = "remoteAnswerOperation";
    private String operationDescription = "Remote Answer";
    private Call call;

    public RemoteAnswerOperation(Call call) {
        this.call = call;
    }

    public void execute(final String remoteSDPStr, final boolean isPrAnswer, final CallState.Type successState) {
        call.getWebRTCCall().incomingAnswer(remoteSDPStr, isPrAnswer, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                call.setCallState(successState);
                call.webRTCMediaStateChanged(call.getWebRTCCall().getMediaState());
            }

            @Override
            public void onFail(MobileError error) {
                // No listener is told of this failure; only the log records it, together with the
                // SDP.
                LogManager.log(Constants.LogLevel.ERROR, operationID, "Incoming " + (isPrAnswer ? "PRANSWER" : "ANSWER") + "sdp can not be set because of error " + error.getErrorMessage() + ". SDP is " + remoteSDPStr);
            }
        });
    }
}
