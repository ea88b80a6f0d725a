/*
 * Local-offer operation that turns on local video in an active call; OperationExecutor runs it and
 * invokes the success or failure callback, which tells the application through the call's
 * dispatcher.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;

public class VideoStartLocalOfferOperation extends LocalOfferOperation
{
    public VideoStartLocalOfferOperation(Call call)
    {
        super(call);
        operationDescription = "Video Start Local Offer Operation";
        operationID = "videoStart";

        allowedCallStates.add(CallStates.IN_CALL);
        allowedCallStates.add(CallStates.REMOTELY_HELD);
    }

    @Override
    protected boolean isValidOperation()
    {
        // Example: IN_CALL with localVideo false is valid, while IN_CALL with localVideo true, or
        // ON_HOLD, is rejected by execute with code 6.
        if (allowedCallStates.contains(call.getCallState()) && !call.getMediaState().localVideo)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
    {
        // Audio keeps the current mute setting, and only video is requested on.
        boolean localaudiofeed = !call.getMediaState().mute;

        call.webRTCCall.createOutgoingOffer(localaudiofeed, true, false, webRTCHandler);
    }

    @Override
    protected void callSuccessOperationCallBack()
    {
        // Unlike unhold, the call state is not changed here; only the media state is reported
        // before the application is told.
        call.mediaStateChanged(call.getMediaState());

        call.threadDispatcher.dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.callApplicationInterface.videoStartSucceed(call);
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
                call.callApplicationInterface.videoStartFailed(call, error);
            }
        });
    }
}
