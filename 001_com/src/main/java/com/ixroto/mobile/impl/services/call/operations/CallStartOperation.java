package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * runs for new start call operation.
 */
public class CallStartOperation extends AbstractCallOperation
{

    /**
     * local offer sdp that we are trying to set
     */
    private String localOfferSDP;

    /**
     * custom parameters that will be send in start call request
     */
    private Map<String, String> customParameters;

    /**
     * enum that represents all call type.
     */
    public enum CallStartTypes
    {
        /**
         * initialize gets the video flag only for CST_VIDEO and the audio-only flag only for
         * CST_AUDIO_ONLY. CST_AUDIO passes false for both.
         */
        CST_AUDIO_ONLY,
        CST_VIDEO,
        CST_AUDIO
    }

    /**
     * internal representation of call type.
     */
    private CallStartTypes callType;


    /**
     * constructor.
     *
     * @param call
     *              call for which operation will be called.
     * @param callType
     *              type of the call. audio or video
     * @param customParameters
     *              custom parameters for the call.
     */
    public CallStartOperation(Call call,CallStartTypes callType, Map<String, String> customParameters)
    {
        super(call);
        this.TAG = "CallStartOperation";

        this.callType = callType;
        this.customParameters = customParameters;

        // Preferred media is set at construction: audio is always on and local video only for
        // CST_VIDEO. CallUpdateOperation later reads these preferences when it builds a regular
        // offer.
        this.call.preferedMediaState.localAudio =true;
        this.call.preferedMediaState.localVideo=((callType== CallStartTypes.CST_VIDEO) ? true:false);

        // Only INITIAL is allowed, so a call can be started only once.
        this.allowedCallStates.add(CallState.Type.INITIAL);
    }

    /**
     * checks if call start is valid operation
     *
     * @return
     *          is the operation valid
     */
    @Override
    protected boolean isValidOperation()
    {
        return this.allowedCallStates.contains(call.getCallState().getType()) ? true : false;
    }

    /**
     * executes call start.
     *
     * @param operationInterface
     *          internal callback
     */
    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        // DIALING is set before the offer exists. AnswerOperation accepts DIALING, so an answer
        // can follow.
        call.setCallState(CallState.Type.DIALING);

        // generate offer on the application thread
        ThreadManager.getInstance().dispatchToApp(new Runnable()
        {
            @Override
            public void run()
            {
                // create offer
                call.getWebRTCCall().initialize((callType == CallStartTypes.CST_VIDEO), (callType == CallStartTypes.CST_AUDIO_ONLY), call.getLocalVideoView(), call.getRemoteVideoView());
                // The WebRTC call is initialized just before this, on the app thread, so the offer
                // is built with the matching media setup.
                call.getWebRTCCall().createAndSetOutgoingOffer(true, (callType== CallStartTypes.CST_VIDEO), false, new WebRTCHandler()
                {
                    @Override
                    public void onSuccess(String sdp)
                    {
                        // sendRestToServer sends this stored SDP, so it must be set before the
                        // REST step runs.
                        localOfferSDP = sdp;
                        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);

                        operationInterface.onFinish();
                    }

                    @Override
                    public void onFail(MobileError error)
                    {
                        operationInterface.onFail(error);
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
                    }
                });
            }
        });

    }

    /**
     *  sends call start rest request to server.
     *
     * @param operationInterface
     *          internal callback
     */
    @Override
    protected void sendRestToServer(final OperationInterface operationInterface)
    {
        // The same key picks the response handler and the JSON object holding sessionData:
        // "callMeResponse" for anonymous login, otherwise "callControlResponse".
        final String codeStringKey= (Config.loginType == Constants.LoginType.ANONYMOUS) ? "callMeResponse" : "callControlResponse";
        RestResponseHandler requestHandler = new RestResponseHandler(codeStringKey, "CallStartResponse")
            {
                /**
                 * callback that will handle succeed call start
                 *
                 * @param restResponse
                 *          response object that contains respond data from server
                 */
                @Override
                public void onFinish(RestResponse restResponse)
                {

                    try
                    {
                        JSONObject responseJSON = new JSONObject(restResponse.getResponseBody());
                        // The server's sessionData becomes the call id.
                        String callIdentificator = responseJSON.getJSONObject(codeStringKey).getString("sessionData");
                        if (call.setCallId(callIdentificator))
                        {
                            operationInterface.onFinish();
                        }
                    }
                    catch (JSONException e)
                    {
                        // Any JSON parsing problem is reported as error 4006.
                        MobileError mobileError = new MobileError(4006, "Response body cannot be parsed");
                        operationInterface.onFail(mobileError);
                    }
                }

                /**
                 * callback that will handle error in call start operation
                 *
                 * @param error
                 *          produced error.
                 */
                @Override
                public void onFail(MobileError error)
                {
                    operationInterface.onFail(error);
                }
            };

        // The cast depends on the login type matching the call subtype: anonymous login means
        // AnonymousCall, otherwise OutgoingCall.
        if (Config.loginType == Constants.LoginType.ANONYMOUS)
        {
            RequestAdapterFactory.createRequestAdapter().sendAnonymCallRequest((AnonymousCall) call, localOfferSDP, requestHandler);
        }
        else
        {
            RequestAdapterFactory.createRequestAdapter().sendOutGoingCallRequest((OutgoingCall) call, localOfferSDP, customParameters, requestHandler);
        }
    }

    /**
     * callback that handles successful state of operation.
     */
    @Override
    public void callSuccessOperationCallBack()
    {
        // If the call ended while it was being started, success only removes the call id from the
        // blacklist and the application gets no success callback.
        if (call.getCallState().getType()==CallState.Type.ENDED)
        {
            CallService.getInstance().removeFromBlacklist(call.getCallId());
            return;
        }
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().establishCallSucceeded((OutgoingCall) call);
            }
        });
    }

    /**
     * handles error from operation.
     * @param error
     *              produced error.
     */
    @Override
    public void callFailOperationCallBack(final MobileError error)
    {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "establish call failed: " + error.getErrorCode()+" desc:"+ error.getErrorMessage());

        // Status code 9901 is the only code for which EndCallOperation.sendRestToServer sends an
        // end request.
        call.setCallState(CallState.Type.ENDED, error.getErrorMessage(), 9901);
        call.dispose();

        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().establishCallFailed((OutgoingCall) call, error);
            }
        });
    }
}
