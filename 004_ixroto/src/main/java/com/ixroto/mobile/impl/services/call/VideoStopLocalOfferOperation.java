/*
 * Local-offer operation that turns off local video in an active call; OperationExecutor runs it
 * and invokes the success or failure callback, which tells the application through the call's
 * dispatcher.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;

public class VideoStopLocalOfferOperation extends LocalOfferOperation
{
    public VideoStopLocalOfferOperation(Call call)
    {
        super(call);
        operationDescription = "Video Stop Local Offer Operation";
        operationID = "videoStop";

        allowedCallStates.add(CallStates.IN_CALL);
        allowedCallStates.add(CallStates.REMOTELY_HELD);
    }

    @Override
    protected boolean isValidOperation()
    {
        // Mirror of video start: valid in IN_CALL or REMOTELY_HELD only while local video is on,
        // so a request made while video is already off is rejected by execute with code 6.
        if (allowedCallStates.contains(call.getCallState()) && call.getMediaState().localVideo)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
    {
        // The current audio mute setting is kept in the new offer.
        boolean localaudiofeed = !call.getMediaState().mute;
        
        // Pass Local Audio & Video Feed so That TurnOff Occurs at WebRTC
        call.webRTCCall.createOutgoingOffer(localaudiofeed,false, false, webRTCHandler);
    }

    @Override
    protected void callSuccessOperationCallBack()
    {
        // Only the media state is reported, and the call state is left as it is.
        call.mediaStateChanged(call.getMediaState());
        call.threadDispatcher.dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.callApplicationInterface.videoStopSucceed(call);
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
                call.callApplicationInterface.videoStopFailed(call, error);
            }
        });
    }

}
