/*
 * Joins a JoinCall from the INITIAL state. It sets JOINING, then on the app thread initializes
 * WebRTC with both flags false and creates and sets a local offer. The offer kept in localOfferSDP
 * is sent in the join request. The response's session data becomes the call id, so
 * sendRestToServer depends on execution having stored the offer. Success and failure are reported
 * to the listener.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

public class JoinCallOperation extends CallOperation {

    /**
     * This field is separate from the one in LocalOfferOperation, since this class extends
     * CallOperation directly.
     */
    private String localOfferSDP;

    public JoinCallOperation(Call call) {
        super(call);
        this.operationDescription = "JoinCallOperation";
        this.operationID = "JoinCall";
        this.TAG = "JoinCallOperation";
        allowedCallStates.add(CallState.Type.INITIAL);
    }

    @Override
    protected boolean isValidOperation() {
        // INITIAL is the only allowed state, so a second join on the same call is refused once
        // JOINING is set.
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // JOINING is set synchronously, before the WebRTC work is queued.
        call.setCallState(CallState.Type.JOINING);
        // WebRTC initialization and offer creation run as a Runnable handed to ThreadManager's app
        // dispatcher, not on the calling thread.
        ThreadManager.getInstance().dispatchToApp(new Runnable() {
            @Override
            public void run() {
                call.getWebRTCCall().initialize(false,false, call.getLocalVideoView(), call.getRemoteVideoView());
                call.getWebRTCCall().createAndSetOutgoingOffer(true, false, false, new WebRTCHandler() {
                    @Override
                    public void onSuccess(String sdp) {
                        // Set before onFinish so sendRestToServer finds it.
                        localOfferSDP = sdp;
                        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
                        operationInterface.onFinish();
                    }

                    @Override
                    public void onFail(MobileError mobileError) {
                        operationInterface.onFail(mobileError);
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
                    }
                });
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        // The call must be a JoinCall, or this cast throws ClassCastException.
        RequestAdapterFactory.createRequestAdapter().sendJoinCallRequest((JoinCall)call, localOfferSDP, new RestResponseHandler("callControlResponse", "JoinCallStartResponse") {
            @Override
            public void onFinish(RestResponse response) {
                CallControlWrapper wrappers=JsonParser.getFromJSON(response.getResponseBody(),CallControlWrapper.class);
                // The session data becomes the call id. EndCallOperation, for example, sends an
                // end request only when this id is non-null.
                call.setCallId(wrappers.getCallControlResponse().getSessionData());
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError mobileError) {
                operationInterface.onFail(mobileError);
                // Failure is passed on before logging, and no call id is set.
                LogManager.log(Constants.LogLevel.ERROR, JoinCallOperation.this.TAG, "SendingCallUpdate to server fail");
            }
        });

    }

    @Override
    protected void callFailOperationCallBack(final MobileError mobileError) {
        // The listener gets the failing call and the error. The JOINING state set during execution
        // is not changed here.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().joinFailed(call, mobileError);
            }
        });
    }

    @Override
    protected void callSuccessOperationCallBack() {
        // Only the listener is told; no state change happens on success.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().joinSucceeded(call);
            }
        });
    }
}
