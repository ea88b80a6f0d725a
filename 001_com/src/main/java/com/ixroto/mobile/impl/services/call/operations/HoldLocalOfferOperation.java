/*
 * Creates a local hold offer for a call that is in call or remotely held, and keeps the resulting
 * SDP in localOfferSDP. The call state changes only in the success callback: a remotely held call
 * becomes ON_DOUBLE_HOLD, and any other call becomes ON_HOLD. Both success and failure are then
 * reported to the application listener through the call's thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Class that represent local offer operation when hold operation should be run.
 *
 */
public class HoldLocalOfferOperation extends LocalOfferOperation
{
    /**
     * constructor
     *
     * @param call
     *              call for which operation will be called.
     */
    public HoldLocalOfferOperation(Call call)
    {
        super(call);
        this.operationDescription = "Hold Local Offer Operation";
        this.operationID = "hold";

        // Only IN_CALL and REMOTELY_HELD are added here; states that are already held locally,
        // such as ON_HOLD, are not added.
        this.allowedCallStates.add(CallState.Type.IN_CALL);
        this.allowedCallStates.add(CallState.Type.REMOTELY_HELD);

        this.TAG = "HoldLocalOfferOperation";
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
        // Calls createOutgoingOffer, whereas the other offer operations call
        // createAndSetOutgoingOffer, with the first two flags false and the third true. In
        // CallUpdateOperation those first two positions carry the preferred local audio and video
        // flags.
        call.getWebRTCCall().createOutgoingOffer(false, false, true, new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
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

    @Override
    public void callSuccessOperationCallBack()
    {
        // The state is read when the callback runs, so a remote hold that arrived while the offer
        // was being built still yields ON_DOUBLE_HOLD.
        if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD)
        {
            call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        }
        else
        {
            call.setCallState(CallState.Type.ON_HOLD);
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().holdCallSucceed(call);
            }
        }, call);
    }

    /**
     * method that will be invoked when operation will produce  failure.
     *
     * @param error
     *              produced error.
     */
    @Override
    public void callFailOperationCallBack(final MobileError error)
    {
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().holdCallFailed(call, error);
            }
        }, call);
    }
}
