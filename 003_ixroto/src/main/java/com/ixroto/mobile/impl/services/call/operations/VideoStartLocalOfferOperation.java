/*
 * Turns on local video in an ongoing call by creating a new offer that keeps the current audio
 * setting and enables video. The operation is accepted only for IN_CALL or REMOTELY_HELD calls
 * whose local video is currently off. The success path reports the media state through
 * mediaStateChanged and dispatches videoStartSucceed, and the failure path dispatches
 * videoStartFailed with the given error.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Video Start Local Offer Operation class implementation
 */
public class VideoStartLocalOfferOperation extends LocalOfferOperation
{

    public VideoStartLocalOfferOperation(Call call)
    {
        super(call);
        operationDescription = "Video Start Local Offer Operation";
        operationID = "videoStart";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        
    }


    protected boolean isValidOperation()
    {
        boolean allowOperation = false;

        // Both conditions must hold: for example, an IN_CALL call that already sends video is
        // rejected, and so is an ON_HOLD call without video.
        if(allowedCallStates.contains(call.getCallState().getType()) && !call.getMediaState().localVideo)
        {
            allowOperation = true;
        }
        return allowOperation;
    }


    protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
    {
        call.getWebRTCCall().createOutgoingOffer(call.getMediaState().localAudio, true, false, webRTCHandler);
    }


    @Override
    public void callSuccessOperationCallBack()
    {
        // The media state is reported before the listener callback is queued on the dispatcher.
        call.mediaStateChanged(call.getMediaState());
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().videoStartSucceed(call);
                
            }
        }, call);
    }


    @Override
    public void callFailOperationCallBack(final MobileError error)
    {
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().videoStartFailed(call, error);
                
            }
        }, call);
    }
}
