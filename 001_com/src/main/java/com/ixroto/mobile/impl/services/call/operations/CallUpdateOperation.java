package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Class that represent local offer operation when call state should be only updated.
 *
 */
public class CallUpdateOperation extends LocalOfferOperation
{
    /**
     * whether an ICE restart offer should be created
     */
    private boolean shouldRestartIce = false;

    /**
     * constructor
     * @param call
     *              call for which operation will be called.
     * @param restartIce
     *              whether ICE should be restarted
     */
    public CallUpdateOperation(Call call, boolean restartIce)
    {
        super(call);
        // The ID and description are the same whether or not ICE is restarted.
        this.operationDescription="IP change Local Offer Operation";
        this.operationID="IPChange";

        // Held states are allowed so the session can be renegotiated while either side has the
        // call on hold.
        this.allowedCallStates.add(CallState.Type.IN_CALL);
        this.allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        this.allowedCallStates.add(CallState.Type.ON_HOLD);
        this.allowedCallStates.add(CallState.Type.REMOTELY_HELD);

        this.shouldRestartIce = restartIce;
        this.TAG = "CallUpdateOperation";
    }

    /**
     * called when operation is first in queue and ready to be executed.
     *
     * @param operationInterface
     *          callback
     */
    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        /*
             ***************** Set modified sdp to webrtc ***************************
         */
        WebRTCHandler rtcHandler=new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                localOfferSDP = sdp;
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting modified sdp succeed, sdp : " + sdp);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Setting modified SDP failed because : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };

        // A restart creates an ICE-restart offer. Otherwise a regular offer is built from the
        // call's preferred audio and video state.
        if(shouldRestartIce)
        {
            call.getWebRTCCall().createOfferForIceRestart(rtcHandler);
        }
        else
        {
            call.getWebRTCCall().createAndSetOutgoingOffer(call.preferedMediaState.localAudio, call.preferedMediaState.localVideo, false, rtcHandler);
        }
    }

    /**
     * method that will be invoked when operation will produce sdp.
     */
    @Override
    protected void callSuccessOperationCallBack()
    {
        // Unlike hold, success leaves the call state unchanged and sends no callback to the
        // application.
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting modified outgoing offer succeed");
    }

    /**
     * method that will be invoked when operation will produce  failure.
     *
     * @param error
     *              produced error.
     */
    @Override
    protected void callFailOperationCallBack(MobileError error)
    {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Setting modified outgoing offer failed because of " + error);
    }
}
