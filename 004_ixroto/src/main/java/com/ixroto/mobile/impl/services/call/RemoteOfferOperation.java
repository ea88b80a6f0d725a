/*
 * Handles an offer SDP sent by the remote side. The offer is applied to the call's WebRTC session,
 * the hold-related call state is updated from the resulting remote mute flag, and the media state
 * is reported. The server is then answered with a respondCallUpdate carrying the local answer SDP.
 * If the call's OperationExecutor is still creating a local offer, that operation is interrupted
 * with rollback first, and the remote offer is applied only when the executor reports that the
 * interruption has finished.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.utilities.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteOfferOperation
{
    private Call call;

    /**
     * Used as the log tag for every message from this class.
     */
    private String operationID = "remoteOfferOperation";

    private String operationDescription = "Remote Offer";

    public RemoteOfferOperation(Call call)
    {
        this.call = call;
    }

    protected boolean isValidOperation()
    {
        // True only in IDLE or CREATING_OFFER, the two states that execute handles, either
        // directly or after interrupting.
        if (call.operationExecutor.getExecuterState() != ExecutorStates.IDLE && call.operationExecutor.getExecuterState() != ExecutorStates.CREATING_OFFER)
        {
            return false;
        }
        return true;
    }

    public void execute(final String remoteSDP)
    {
        // Interrupting if already in progress
        if (call.operationExecutor.getExecuterState() == ExecutorStates.CREATING_OFFER)
        {
            // Rollback is requested so that a local offer already created is undone before the
            // remote one is applied; the interrupted local operation gets its failure callback
            // before onFinish runs here.
            call.operationExecutor.interruptExecutor(true, new ExecutorInterruptionHandler()
            {
                @Override
                public void onFinish()
                {
                    startIncomingOfferProcess(remoteSDP);
                }
            });
        }
        else
        {
            // In every other executor state the offer is applied at once.
            startIncomingOfferProcess(remoteSDP);
        }
    }

    /**
     * Only an IN_CALL call saves its media state here; UnholdLocalOfferOperation later builds its
     * offer from this saved state, so an offer arriving while on hold keeps the values from before
     * the hold.
     */
    private void startIncomingOfferProcess(final String remoteSDP)
    {
        // saving previous media state
        if (call.getCallState() == CallStates.IN_CALL)
            call.previousMediaState = call.getMediaState();

        call.webRTCCall.incomingOffer(remoteSDP, new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                // Example: remote mute true moves IN_CALL to REMOTELY_HELD and ON_HOLD to
                // ON_DOUBLE_HOLD; remote mute false moves ON_DOUBLE_HOLD to ON_HOLD and
                // REMOTELY_HELD to IN_CALL; any other state is left unchanged.
                if (call.getMediaState().remoteMute)
                {
                    if (call.getCallState() == CallStates.IN_CALL)
                    {
                        call.setCallState(CallStates.REMOTELY_HELD);
                    }
                    else if (call.getCallState() == CallStates.ON_HOLD)
                    {
                        call.setCallState(CallStates.ON_DOUBLE_HOLD);
                    }
                }
                else
                {
                    if (call.getCallState() == CallStates.ON_DOUBLE_HOLD)
                    {
                        call.setCallState(CallStates.ON_HOLD);
                    }
                    else if (call.getCallState() == CallStates.REMOTELY_HELD)
                    {
                        call.setCallState(CallStates.IN_CALL);
                    }
                }
                // The media state is reported for every applied offer, whether or not the call
                // state changed; the sdp given to onSuccess is the local answer that is sent to
                // the server.
                call.mediaStateChanged(call.getMediaState());
                sendRespondCallUpdateToServer(sdp);
            }

            @Override
            public void onFail(MobileError exception)
            {
                // When the remote offer cannot be applied it is rolled back in WebRTC and no answer
                // is sent. A failed rollback is told to the application as in the executor.
                call.webRTCCall.rollback(new WebRTCHandler()
                {
                    @Override
                    public void onSuccess(String sdpToSend)
                    {
                        // A successful rollback is only logged, and no server request or
                        // application callback follows.
                        LogManager.log(Constants.LogLevel.TRACE, operationID, "Rollback is succeded");
                    }

                    @Override
                    public void onFail(MobileError exception)
                    {
                        LogManager.log(Constants.LogLevel.ERROR, operationID, "Rollback is failed");
                        call.callApplicationInterface.errorReceived(call,
                                new MobileError(8, operationDescription + " can not be completed and WebRTC rollback failed"));
                    }
                });
            }
        });
    }

    /**
     * Builds {"callControlRequest":{"type":"respondCallUpdate","sdp":...}} and sends it as a PUT
     * to /callControl/callSessions/ followed by the call id.
     */
    public void sendRespondCallUpdateToServer(String localSDP)
    {
        LogManager.log(Constants.LogLevel.TRACE, operationID, "SDP will be sent for respondCallUpdate:\n" + localSDP);
        try
        {
            JSONObject callControlRequestJson = new JSONObject();

            JSONObject callJson = new JSONObject();
            callJson.put("type", "respondCallUpdate");
            callJson.put("sdp", localSDP);

            callControlRequestJson.put("callControlRequest", callJson);

            RestPutRequest request = RestRequestFactory.createRestPutRequest(callControlRequestJson, "/callControl/callSessions/" + call.getCallId());
            RestManager.getInstance().execute(request, new RestResponseHandler()
            {
                @Override
                public void onFinish(RestResponse response)
                {
                    LogManager.log(Constants.LogLevel.TRACE, operationID,
                            "result code for send respond call update is " + response.getResponseCode());
                    // The body is parsed into a CallControlWrapper so its status code can be
                    // checked together with the HTTP code; callControlErrorCheck signals failure
                    // by throwing MobileException, which is passed on to onException.
                    final CallControlWrapper callControlResponse = JsonParser.getFromJSON(
                            response.getResponseBody(), CallControlWrapper.class);
                    int returnStatus = callControlResponse.getCallControlResponse().getStatusCode();
                    try
                    {
                        call.callControlErrorCheck(response.getResponseCode(), returnStatus);
                        LogManager.log(Constants.LogLevel.TRACE, operationID,
                                "sendRespondCallUpdateToServer sent successfully.");

                    }
                    catch (MobileException e)
                    {
                        onException(e);
                    }
                }

                // Failures end here with only a log entry; the call state and media state already
                // set before sending are kept.
                @Override
                public void onException(Exception exc)
                {
                    LogManager.log(Constants.LogLevel.ERROR, operationID,
                            "sendRespondCallUpdateToServer failed because :" + exc.getMessage());
                }
            });
        }
        catch (JSONException exc)
        {
            // Errors while building the JSON, and any other exception thrown while creating or
            // submitting the request, are logged the same way.
            LogManager.log(Constants.LogLevel.ERROR, operationID,
                    "sendRespondCallUpdateToServer failed because :" + exc.getMessage());
        }
        catch (Exception exc)
        {
            LogManager.log(Constants.LogLevel.ERROR, operationID,
                    "sendRespondCallUpdateToServer failed because :" + exc.getMessage());
        }
    }

    public void sendRejectRequestToServer()
    {
        
    }
}
