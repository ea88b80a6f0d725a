/*
 * Local-offer operation that takes a held call off hold; OperationExecutor drives it and calls
 * back here with the outcome.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;

public class UnholdLocalOfferOperation extends LocalOfferOperation
{
    public UnholdLocalOfferOperation(Call call)
    {
        super(call);
        operationDescription = "UnHold Local Offer Operation";
        operationID = "unHold";

        // The operation is valid only while the call is ON_HOLD or ON_DOUBLE_HOLD.
        allowedCallStates.add(CallStates.ON_HOLD);
        allowedCallStates.add(CallStates.ON_DOUBLE_HOLD);
    }

    @Override
    protected boolean isValidOperation()
    {
        if (allowedCallStates.contains(call.getCallState()))
        {
            return true;
        }
        return false;
    }

    @Override
    protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
    {
        // The offer restores the media saved in previousMediaState by RemoteOfferOperation while
        // the call was IN_CALL: audio is sent if that state was not muted, and video is set as it
        // was then.
        call.webRTCCall.createOutgoingOffer(!call.previousMediaState.mute, call.previousMediaState.localVideo, false, webRTCHandler);
    }

    @Override
    protected void callSuccessOperationCallBack()
    {
        call.mediaStateChanged(call.getMediaState());

        // ON_DOUBLE_HOLD becomes REMOTELY_HELD and ON_HOLD becomes IN_CALL; any other state is
        // left unchanged.
        if (call.getCallState() == CallStates.ON_DOUBLE_HOLD)
            call.setCallState(CallStates.REMOTELY_HELD);
        else if (call.getCallState() == CallStates.ON_HOLD)
            call.setCallState(CallStates.IN_CALL);

        // The application callback is posted through the dispatcher rather than called on the
        // current thread.
        call.threadDispatcher.dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.callApplicationInterface.unHoldCallSucceed(call);
            }
        });
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error)
    {
        call.threadDispatcher.dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.callApplicationInterface.unHoldCallFailed(call, error);
            }
        });
    }
}
