/*
 * Transfers an established call to another party. createOutgoingOffer sends a transfer request
 * through the REST request adapter; when the server answers HTTP 200 with a callControlResponse
 * statusCode of 0, the current media state is saved, a new offer without local audio or video is
 * created, and the call moves into a hold state. Every failure path goes through
 * callFailOperationCallBack, which sets the operation executor back to IDLE and dispatches
 * transferCallFailed on the call's thread dispatcher.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call Transfer Local offer operation class implementation
 */
public class TransferLocalOfferOperation extends LocalOfferOperation
{
    private final String TAG = "TransferLocalOfferOperation";

    /**
     * Target of the transfer, passed unchanged to sendTransferRequest.
     */
    private String callee;


    public TransferLocalOfferOperation(Call call, String callee)
    {
        super(call);
        this.callee = callee;
        operationDescription = "Transfer Local Offer Operation";
        operationID = "Transfer";
        // Transfer is allowed from a live call and from any of the hold states, and
        // isValidOperation checks only this set.
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
    }


    protected boolean isValidOperation()
    {
        return allowedCallStates.contains(call.getCallState().getType());
    }
    
    
    protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
    {
        RequestAdapterFactory.createRequestAdapter().sendTransferRequest(call, callee, new RestResponseHandler()
        {
            @Override
            public void onFinish(RestResponse restResponse)
            {
                // Any status other than exactly 200 fails with error code 3 before the body is
                // parsed.
                if(restResponse.getResponseCode() != 200)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Could not forward call " + restResponse.getResponseCode());
                    callFailOperationCallBack(new MobileError(new MobileException(3,"Cannot transfer call !")));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(restResponse.getResponseBody());
                    // getJSONObject and getInt throw JSONException when the key is absent or has
                    // the wrong type, which lands in the catch below with error code 10; a nonzero
                    // statusCode fails with code 3.
                    if (jsonObject.getJSONObject("callControlResponse").getInt("statusCode") == 0) {
                        LogManager.log(Constants.LogLevel.INFO, TAG, "Call transfer response success. Stopping local media.");
                        // The media state is stored before local media is turned off, so
                        // UnholdLocalOfferOperation can later rebuild the offer from
                        // getPreviousMediaState.
                        call.setPreviousMediaState(call.getMediaState());
                        call.getWebRTCCall().createOutgoingOffer(false, false, true, new WebRTCHandler() {
                            @Override
                            public void onSuccess(String sdp) {
                                // Maps REMOTELY_HELD to ON_DOUBLE_HOLD and IN_CALL to ON_HOLD; a
                                // call already ON_HOLD or ON_DOUBLE_HOLD keeps its state.
                                if(call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
                                    call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
                                else if (call.getCallState().getType() == CallState.Type.IN_CALL)
                                    call.setCallState(CallState.Type.ON_HOLD);
                            }

                            @Override
                            public void onFail(MobileError error) {

                            }
                        });
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Could not forward call, server refused transfer");
                        callFailOperationCallBack(new MobileError(new MobileException(3,"Cannot transfer call !")));
                    }
                }catch (JSONException e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while creating JSON :: " + e.getMessage());
                    callFailOperationCallBack(new MobileError(10, e.getMessage()));
                }
            }


            @Override
            public void onException(Exception e)
            {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while transferring call " + e.getMessage());
                // Exceptions raised by the REST request itself are reported with error code 4.
                callFailOperationCallBack(new MobileError(4, e.getMessage()));
            }
        });
    }


    @Override
    public void callSuccessOperationCallBack()
    {
        // The executor is set back to IDLE on this thread before the listener callback is handed
        // to the dispatcher.
        call.getOperationExecutor().setExecuterState(ExecutorStates.IDLE);
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().transferCallSucceed(call);
            }
        }, call);
    }


    @Override
    public void callFailOperationCallBack(final MobileError error)
    {
        // A null error is replaced by code 7 for the listener, but the original null is still what
        // the check below tests.
        final MobileError transferError = (error == null ? new MobileError(7, "Transfer session failed") : error);
        call.getOperationExecutor().setExecuterState(ExecutorStates.IDLE);
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().transferCallFailed(call, transferError);
            }
        }, call);
        // Only a null error triggers a WebRTC rollback, followed by unHoldCall if the rollback
        // succeeds; the REST and JSON paths above always pass a newly built MobileError, so they
        // skip this step.
        if (error == null) {
            webRTCRollback(new WebRTCHandler() {
                @Override
                public void onSuccess(String sdp) {
                    call.unHoldCall();
                }

                @Override
                public void onFail(MobileError error) {

                }
            });
        }
    }
}
