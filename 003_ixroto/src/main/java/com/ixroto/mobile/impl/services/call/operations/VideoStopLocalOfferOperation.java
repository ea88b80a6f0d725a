/*
 * Turns off local video in an ongoing call. The operation is accepted only for IN_CALL or
 * REMOTELY_HELD calls that are currently sending local video. It disables video on the WebRTC call
 * and then creates a new offer with video off and the current audio flag. Success reports the
 * media state and dispatches videoStopSucceed, and failure dispatches videoStopFailed.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * VideoStopLocalOfferOperation class implementation
 */
public class VideoStopLocalOfferOperation extends LocalOfferOperation
{

    public VideoStopLocalOfferOperation(Call call)
    {
        super(call);
        operationDescription = "Video Stop Local Offer Operation";
        operationID = "videoStop";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        
    }


    protected boolean isValidOperation()
    {

        boolean allowOperation = false;

        // This is the opposite check to the video start operation: a REMOTELY_HELD call sending
        // video is accepted, while an IN_CALL call without video is rejected.
        if(allowedCallStates.contains(call.getCallState().getType()) && call.getMediaState().localVideo)
        {
            allowOperation = true;
        }
        return allowOperation;
    }


    protected void createOutgoingOffer(WebRTCHandler webRTCHandler)
    {
        // Video is disabled on the WebRTC call before the offer is built, and the audio flag is
        // copied from the current media state.
        call.getWebRTCCall().setVideoEnabled(false);
        call.getWebRTCCall().createOutgoingOffer(call.getMediaState().localAudio, false, false, webRTCHandler);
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
                call.getCallApplicationListener().videoStopSucceed(call);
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
                call.getCallApplicationListener().videoStopFailed(call, error);
            }
        }, call);
    }
}
