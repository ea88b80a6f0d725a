/*
 * Answers an offer from the remote side. If the executor is still building a local offer, it is
 * interrupted with rollback and the answer is made once the interruption finishes. Answering runs
 * the offer through WebRTC, updates hold states from the remote mute flag, reports the media state
 * and sends the local answer as respondCallUpdate. A WebRTC failure rolls the offer back and sends
 * nothing; server errors are only logged.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;

public class RemoteOfferOperation {

    protected String operationID = "remoteOfferOperation";
    private String operationDescription = "Remote Offer";
    protected Call call;

    public RemoteOfferOperation(Call call) {
        this.call = call;
    }

    /**
     * Only IDLE and CREATING_OFFER allow a remote offer; once the local offer is being sent,
     * awaited or answered, it is not valid.
     */
    public boolean isValidOperation() {
        if (call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE || call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER)
            return true;
        else
            return false;
    }

    public void execute(final String remoteSDP) {
        if (call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER) {
            // true asks for a rollback of the half-made local offer; the handler runs after the
            // executor is IDLE and the local operation has failed with error 7.
            call.getOperationExecutor().interruptExecutor(true, new ExecutorInterruptionHandler() {
                @Override
                public void onFinish() {
                    prepareAnswer(remoteSDP);
                }
            });
            return;
        }
        prepareAnswer(remoteSDP);
    }

    protected void prepareAnswer(final String remoteSDP) {
        // Saves the media state before the offer can change it, and only while IN_CALL.
        if (call.getCallState().getType() == CallState.Type.IN_CALL)
            call.setPreviousMediaState(call.getMediaState());

        call.getWebRTCCall().incomingOffer(remoteSDP, new WebRTCHandler() {

            @Override
            public void onSuccess(String localAnswer) {

                // Remote mute in the resulting media state drives hold: IN_CALL goes to
                // REMOTELY_HELD and ON_HOLD to ON_DOUBLE_HOLD. Without it, ON_DOUBLE_HOLD goes to
                // ON_HOLD and REMOTELY_HELD to IN_CALL. Other states are left as they are.
                if (call.getWebRTCCall().getMediaState().remoteMute) {
                    if (call.getCallState().getType() == CallState.Type.IN_CALL)
                        call.setCallState(CallState.Type.REMOTELY_HELD);
                    else if (call.getCallState().getType() == CallState.Type.ON_HOLD)
                        call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
                } else {
                    if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
                        call.setCallState(CallState.Type.ON_HOLD);
                    else if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
                        call.setCallState(CallState.Type.IN_CALL);
                }
                // Listeners learn the new media state before the answer is sent to the server.
                call.mediaStateChanged(call.getMediaState());

                sendRespondCallUpdateToServer(localAnswer);
            }

            @Override
            public void onFail(MobileError error) {
                // On failure the offer is rolled back and no respondCallUpdate is sent. A failed
                // rollback reaches the listener as errorReceived with error 8, as in the executor.
                call.getWebRTCCall().rollback(new WebRTCHandler() {
                    @Override
                    public void onSuccess(String sdp) {
                        LogManager.log(Constants.LogLevel.TRACE, operationID, "Rollback is succeeded");
                    }

                    @Override
                    public void onFail(MobileError error) {
                        LogManager.log(Constants.LogLevel.ERROR, operationID, "Rollback is failed");
                        if (call.getCallState().getType() != CallState.Type.ENDED)
                            call.getCallApplicationListener().errorReceived(call, new MobileError(8, operationDescription + " can not be completed and WebRTC rollback failed"));
                    }
                });
            }
        });
    }

    public void sendRespondCallUpdateToServer(String localAnswer) {
        LogManager.log(Constants.LogLevel.TRACE, operationID, "SDP will be sent for respondCallUpdate:\n" + localAnswer);
        RequestAdapterFactory.createRequestAdapter().sendRespondCallUpdateRequest(call, localAnswer, new RestResponseHandler() {
            @Override
            public void onFinish(RestResponse restResponse) {
                LogManager.log(Constants.LogLevel.TRACE, operationID, "result code for send respond call update is " + restResponse.getResponseCode());
                // The body is read as a CallControlWrapper, and its status code is checked
                // together with the HTTP code by callControlErrorCheck.
                Object callControl = JsonParser.getFromJSON(restResponse.getResponseBody(), CallControlWrapper.class);
                int respBodyErrorCode = ((CallControlWrapper) callControl).getCallControlResponse().getStatusCode();

                try {
                    call.callControlErrorCheck(restResponse.getResponseCode(), respBodyErrorCode);
                    LogManager.log(Constants.LogLevel.TRACE, operationID, "sendRespondCallUpdateToServer sent successfully.");

                } catch (MobileException e1) {
                    // An error found by the check goes to the same onException, which only logs;
                    // the call state set earlier is not undone.
                    onException(e1);
                }
            }

            @Override
            public void onException(Exception exception) {
                LogManager.log(Constants.LogLevel.ERROR, operationID, "sendRespondCallUpdateToServer failed because :" + exception.getMessage());
            }
        });
    }
    public void sendRejectRequestToServer(){

    }


}
