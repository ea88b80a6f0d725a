/*
 * Applies an offer from the remote side to the ongoing call: WebRTC builds the local answer, the
 * call's hold state is re-derived from the remote mute flag, and the answer goes back to the
 * server in a respond-call-update request. OperationExecutor calls executeWithHandler and then
 * sendRestToServer, in that order, because the second sends the SDP stored by the first. When the
 * executor is busy with another remote offer it calls sendRejectRequestToServer instead, and it
 * compares notificationID to drop repeated deliveries.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.TopicMapper;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Helpers;

import org.json.JSONException;

public class RemoteOfferOperation extends CallOperation {
    String remoteOfferSDP;
    String localAnswerSDP;
    /**
     * Compared by OperationExecutor to ignore a second delivery of the offer already being
     * handled.
     */
    String notificationID;

    public RemoteOfferOperation(Call call, String remoteOfferSDP, String notificationID) {
        super(call);
        this.operationDescription = "Remote Offer Operation";
        // TAG is given the same string as operationID.
        this.operationID = TAG = "RemoteOfferOperation";
        this.initialExecutorState = ExecutorStates.SETTING_REMOTE_OFFER;
        this.remoteOfferSDP = remoteOfferSDP;
        this.notificationID = notificationID;
    }

    /**
     * Evaluated in executeOperation before the executor switches to SETTING_REMOTE_OFFER, so it
     * reads the state left by the previous operation; CREATING_OFFER admits the glare case.
     */
    @Override
    protected boolean isValidOperation() {
        return (call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE || call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER);
    }

    @Override
    protected void executeWithHandler(final OperationInterface callback) {
        // The answer uses the call's preferred local audio and video settings.
        call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                // Stored for sendRestToServer, which the executor calls only after onFinish.
                localAnswerSDP = sdp;
                updateStates();
                callback.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                callback.onFail(error);
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface callback) {
        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse", "CallUpdateResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE, RemoteOfferOperation.this.TAG, "sendRespondCallUpdateToServer sent successfully.");
                callback.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, RemoteOfferOperation.this.TAG, "sendRespondCallUpdateToServer failed because of : " + error.getErrorMessage());
                callback.onFail(error);
            }
        };
        RequestAdapterFactory.createRequestAdapter().sendRespondCallUpdateRequest(call, localAnswerSDP, responseHandler);
    }

    /**
     * Declines this offer at the server while another remote offer is active, and no callback
     * reaches the caller. A failure is published as an internalError notification, and if building
     * that JSON fails it is only logged.
     */
    protected void sendRejectRequestToServer() {
        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse", "RemoteOfferRejectHandler") {
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE, RemoteOfferOperation.this.TAG, "Glare conditions RespondCallUpdate sent successfully.");
            }

            @Override
            public void onFail(MobileError error) {
                try {
                    NotificationEngine.getInstance().publishMessage(TopicMapper.getInstance().getTopicNameForEventType("internalError"), new NotificationData(Helpers.createInternalErrorJson("RespondCallUpdateRequest", error)));
                } catch (JSONException e) {
                    LogManager.log(Constants.LogLevel.ERROR, RemoteOfferOperation.this.TAG, "JSON creation failed for Internal Error, reason" + e.getLocalizedMessage());
                }
                LogManager.log(Constants.LogLevel.TRACE, RemoteOfferOperation.this.TAG, "Glare conditions RespondCallUpdate failed because of " + error.getErrorCode() + " - " + error.getErrorMessage());
            }
        };
        RequestAdapterFactory.createRequestAdapter().sendRejectCallUpdateRequest(call, remoteOfferSDP, responseHandler);
    }

    /**
     * Maps hold states from the remote mute flag: muted turns IN_CALL into REMOTELY_HELD and
     * ON_HOLD into ON_DOUBLE_HOLD, unmuted reverses both, and any other state is left alone. A
     * second run with the same flag changes nothing.
     */
    private void updateStates() {
        if (call.getWebRTCCall().getMediaState().remoteMute) {
            if (call.getCallState().getType() == CallState.Type.IN_CALL)
                call.setCallState(CallState.Type.REMOTELY_HELD);
            else if (call.getCallState().getType() == CallState.Type.ON_HOLD)
                call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        } else {
            if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
                call.setCallState(CallState.Type.IN_CALL);
            else if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
                call.setCallState(CallState.Type.ON_HOLD);
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Call state change to : " + call.getCallState().getType());
    }

    /**
     * Both outcomes re-derive the hold state from the media state WebRTC reports at the moment the
     * executor finishes the operation.
     */
    private void finishOperation() {
        updateStates();
    }

    @Override
    public void callSuccessOperationCallBack() {
        finishOperation();
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        finishOperation();
    }
}
