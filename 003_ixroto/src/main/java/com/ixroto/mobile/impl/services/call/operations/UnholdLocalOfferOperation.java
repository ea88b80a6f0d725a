/*
 * Takes a held call off hold by creating a new offer whose local audio and video come from the
 * call's previous media state, which TransferLocalOfferOperation saves before muting. Only ON_HOLD
 * and ON_DOUBLE_HOLD calls are accepted. On success the call state is mapped back and
 * unHoldCallSucceed is dispatched, while a failure only dispatches unHoldCallFailed.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Call UnHold Local offer operation class implementation
 */
public class UnholdLocalOfferOperation extends LocalOfferOperation
{



    public UnholdLocalOfferOperation(Call call)
    {
        super(call);
        operationDescription = "UnHold Local Offer Operation";
        operationID = "unHold";
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        
    }


    protected boolean isValidOperation()
    {

        return allowedCallStates.contains(call.getCallState().getType());
    }
    
    
    protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
    {
        // getPreviousMediaState is read for both flags, so it must already be set when this offer
        // is built.
        call.getWebRTCCall().createOutgoingOffer(call.getPreviousMediaState().localAudio, call.getPreviousMediaState().localVideo, false, webRTCHandler);
    }


    @Override
    public void callSuccessOperationCallBack()
    {
        call.mediaStateChanged(call.getMediaState());
        // Reverses the hold mapping: ON_DOUBLE_HOLD becomes REMOTELY_HELD and ON_HOLD becomes
        // IN_CALL.
        if(call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
            call.setCallState(CallState.Type.REMOTELY_HELD);
        else if (call.getCallState().getType() == CallState.Type.ON_HOLD)
            call.setCallState(CallState.Type.IN_CALL);

        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().unHoldCallSucceed(call);
            }
        }, call);
    }


    @Override
    public void callFailOperationCallBack(final MobileError error)
    {
        // The call state is not touched here, so after a failed unhold the call stays in its hold
        // state.
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().unHoldCallFailed(call, error);

            }
        }, call);
    }
}
