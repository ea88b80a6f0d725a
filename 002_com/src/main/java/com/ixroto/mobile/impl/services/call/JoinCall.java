/*
 * Builds a call that joins two existing calls, named by their ids, and starts it at once. The
 * constructor stores the ids, video views and listener, creates the WebRTC call, then queues a
 * JoinCallOperation.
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
	 * Not set by the constructor; stays null until setReferUrl or setFromAddress is called.
	 */
	private String referUrl;
	private String fromAddress;
	
	private static final String TAG = "JoinCall";

	public JoinCall(String firstCallId, String secondCallId, VideoView selfVideoView, VideoView videoView, CallApplicationListener listener) {
		super();
		setFirstCall(firstCallId);
		setSecondCall(secondCallId);
		localVideoView = selfVideoView;
		remoteVideoView = videoView;
		callApplicationInterface = listener;
		// Everything the object holds is set before initialize queues the operation.
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
		initialize();
	}

	/**
	 * Runs once, from the constructor, so each new JoinCall queues exactly one JoinCallOperation.
	 */
	private void initialize() {
		JoinCallOperation operation = new JoinCallOperation(this);
		operationExecutor.addOperationToQueue(operation);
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
