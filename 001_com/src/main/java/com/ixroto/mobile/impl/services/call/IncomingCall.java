/*
 * Represents a call offered to the local user, who can answer, reject or ignore it. Each action
 * runs as a task on threadDispatcher. Accept and reject become operations on operationExecutor's
 * queue. Ignore ends and disposes the call at once and reports ignoreSucceed to the application
 * listener through a callback.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.ICallAcceptOperation;
import com.ixroto.mobile.impl.services.call.operations.ICallRejectOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartAcceptOperation;

public class IncomingCall extends Call implements
        IncomingCallInterface
{
    private static final String TAG = "IncomingCall";
    private String callerName;

    public Boolean canBeReject;

    /**
     * The WebRTC call is created first, with this object passed in; then the listener, remote SDP,
     * INITIAL state and call id are set.
     */
    public IncomingCall(final String callId,
                        String remoteSDP,
                        CallApplicationListener applicationInterface
    )
    {

        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
        setCallApplicationInterface(applicationInterface);
        this.remoteSDP = remoteSDP;
        setCallState(CallState.Type.INITIAL);
        setCallId(callId);
    }

    @Override
    public void acceptCall(final boolean videoEnabled)
    {
        threadDispatcher.dispatchTask(new Runnable()
        {

            @Override
            public void run()
            {
                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "Accepting call " + getCallId());

                // If a remote SDP already came with the call, ICallAcceptOperation answers it
                // directly. If the SDP is null or empty, SlowStartAcceptOperation is queued
                // instead, and no SDP is given to it.
                if (remoteSDP != null && !remoteSDP.equals(""))
                {
                    ICallAcceptOperation callAcceptOperation =
                            new ICallAcceptOperation(IncomingCall.this,
                                    remoteSDP,
                                    videoEnabled);
                    operationExecutor.addOperationToQueue(callAcceptOperation);
                } else
                {
                    SlowStartAcceptOperation operation =
                            new SlowStartAcceptOperation(IncomingCall.this, videoEnabled);
                    operationExecutor.addOperationToQueue(operation);
                }

            }
        });
    }

    /**
     * Ignores the incoming call: marks it as ended by the local user, disposes it
     * and notifies the application.
     */
    @Override
    public void ignoreCall()
    {
        threadDispatcher.dispatchTask(new Runnable()
        {

            @Override
            public void run()
            {
                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "Ignoring call " + getCallId());
                // The state becomes ENDED with code 9903 before dispose runs, so the call is
                // already marked ended during disposal and when the listener is told.
                setCallState(CallState.Type.ENDED,
                        CallState.REASON_IGNORED_BY_LOCAL,
                        CallState.IGNORED_BY_LOCAL);
                dispose();

                // This uses the one-argument dispatchCallback. The form in
                // CallServiceThreadDispatcher that takes the call would skip this callback,
                // because the state is ENDED by now.
                threadDispatcher.dispatchCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callApplicationInterface.ignoreSucceed(IncomingCall.this);
                    }
                });
            }
        });
    }

    @Override
    public void rejectCall()
    {
        threadDispatcher.dispatchTask(new Runnable()
        {

            @Override
            public void run()
            {
                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "Rejecting call " + getCallId());

                // Unlike ignore, nothing is changed here. Rejection goes through the operation
                // queue, so it runs in order after any operations already queued on
                // operationExecutor.
                ICallRejectOperation callRejectOperation = new ICallRejectOperation(IncomingCall.
                        this);
                operationExecutor.addOperationToQueue(callRejectOperation);
            }
        });
    }

    @Override
    public String getCallerName()
    {
        return callerName;
    }

    @Override
    public void setCallerName(String callerName)
    {
        this.callerName = callerName;
    }
}
