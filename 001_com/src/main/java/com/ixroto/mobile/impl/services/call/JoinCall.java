/*
 * Call that joins two existing calls, named by the firstCall and secondCall strings. Building it
 * sets up the views, listener, WebRTC call and INITIAL state. It then queues a JoinCallOperation
 * at once, so no separate start call is needed.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.operations.JoinCallOperation;

public class JoinCall extends Call {

    private String firstCall;
    private String secondCall;
    /**
     * The constructor does not set referUrl or fromAddress; they stay null until their setters
     * run.
     */
    private String referUrl;
    private String fromAddress;
    private static final String TAG = "JoinCall";

    public JoinCall(String firstCall, String secondCall, VideoView localView, VideoView remoteView,
                    CallApplicationListener applicationInterface) {
        setFirstCall(firstCall);
        setSecondCall(secondCall);
        this.localVideoView = localView;
        this.remoteVideoView = remoteView;
        this.callApplicationInterface = applicationInterface;
        // All fields and the INITIAL state are set before initialize, because the queued operation
        // receives this object.
        this.webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
        this.setCallState(CallState.Type.INITIAL);
        initialize();
    }

    private void initialize() {
        JoinCallOperation joinCallOperation = new JoinCallOperation(this);
        // The operation is queued directly on the constructing thread, not through
        // threadDispatcher as the incoming and outgoing calls do.
        operationExecutor.addOperationToQueue(joinCallOperation);
    }

    public String getFirstCall() {
        return firstCall;
    }

    public void setFirstCall(String firstCall) {
        this.firstCall = firstCall;
    }

    public String getSecondCall() {
        return secondCall;
    }

    public void setSecondCall(String secondCall) {
        this.secondCall = secondCall;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public void setReferUrl(String referUrl) {
        this.referUrl = referUrl;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }
}
