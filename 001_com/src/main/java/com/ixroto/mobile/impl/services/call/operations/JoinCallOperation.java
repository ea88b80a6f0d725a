/*
 * Joins an existing call. The call moves from INITIAL to JOINING, and on the app thread a WebRTC
 * session with no local or remote video creates and applies an outgoing offer. That offer goes to
 * the server in a join request, and the session data in the reply becomes the call's id. The offer
 * is passed between the two steps through localOfferSDP.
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

public class JoinCallOperation extends AbstractCallOperation {

    /**
     * Set only by a successful offer creation; sendRestToServer sends it, so it is null if that
     * step has not succeeded.
     */
    private String localOfferSDP;

    public JoinCallOperation(Call call) {
        super(call);
        TAG = "JoinCallOperation";
        // Only a call still in INITIAL can be joined.
        allowedCallStates.add(CallState.Type.INITIAL);
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    /**
     * Operation execution will be started from this method. Should be defined in concrete class.
     *
     * @param operationInterface Will send an operation execution result
     */
    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // The state changes on the calling thread before the WebRTC work is queued, so JOINING is
        // visible at once.
        call.setCallState(CallState.Type.JOINING);
        // The WebRTC setup runs on the app thread that ThreadManager dispatches to. This method
        // returns before the offer exists, and the outcome arrives only through
        // operationInterface.
        ThreadManager.getInstance().dispatchToApp(new Runnable() {
            @Override
            public void run() {
                // Both video flags are false, so the session starts without video, in the same
                // argument order the accept operation uses.
                call.getWebRTCCall().initialize(false, false, call.getLocalVideoView(), call.getRemoteVideoView());
                call.getWebRTCCall().createAndSetOutgoingOffer(true, false, false, new WebRTCHandler() {
                    @Override
                    public void onSuccess(String sdp) {
                        localOfferSDP = sdp;
                        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
                        operationInterface.onFinish();
                    }

                    @Override
                    public void onFail(MobileError error) {
                        // The failure is reported before it is logged, so the error log line
                        // follows the listener path.
                        operationInterface.onFail(error);
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
                    }
                });
            }
        });

    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        // The cast needs the call to be a JoinCall.
        RequestAdapterFactory.createRequestAdapter().sendJoinCallRequest((JoinCall) call, localOfferSDP, new RestResponseHandler("callControlResponse", "JoinCallStartResponse") {
            @Override
            public void onFinish(RestResponse response) {
                // The response body must parse into a wrapper with a non-null callControlResponse;
                // otherwise setting the id fails before onFinish.
                CallControlWrapper callControlResponse = JsonParser.getFromJSON(response.getResponseBody(), CallControlWrapper.class);
                // The server's session data replaces the call id, and later requests on this call
                // rely on it.
                call.setCallId(callControlResponse.getCallControlResponse().getSessionData());
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "SendingCallUpdate to server fail");
            }
        });
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                // Failure reaches the listener through the call's dispatcher; the call is not
                // disposed here.
                call.getCallApplicationListener().joinFailed(call, error);
            }
        });
    }

    @Override
    protected void callSuccessOperationCallBack() {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().joinSucceeded(call);
            }
        });
    }
}
