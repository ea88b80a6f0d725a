/*
 * Represents a call placed from originatorAddress to terminatorAddress. The establish methods run
 * their state check as a threadDispatcher task. In INITIAL state, createOutgoingCall queues a
 * CallStartOperation of the chosen type; in any other state, establishCallFailed reports error
 * 4005 and disposes the call.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperation;

import java.util.Map;

public class OutgoingCall extends Call implements OutgoingCallInterface  {
	private static final String TAG = "OutgoingCall";
	private String originatorAddress;
	private String terminatorAddress;

	/**
	 * Creates Outgoing call.
	 * 
	 * @param listener
	 * @param terminatorAddress
	 * @param originatorAddress
	 */
	protected OutgoingCall(String id, String originatorAddress, String terminatorAddress, CallApplicationListener listener) {
		// The id goes to the Call constructor; the WebRTC call is created last, after the
		// addresses and listener are set.
		super(id);
		
		this.originatorAddress = originatorAddress;
		this.terminatorAddress = terminatorAddress;
		callApplicationInterface = listener;
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
	}

	/**
	 * Establishes call
	 * 
	 * @param video
	 */
	@Override
	public void establishCall(boolean video) {
		// Headers are null when the no-argument overloads are used.
		establishCall(video, null);
	}
	
	@Override
	public void establishCall(final boolean video, final Map<String, String> headers) {
		// The preferred media is written on the calling thread before the task runs, and stays
		// written even when the state check then fails; establishAudioCall leaves it unchanged.
		preferedMediaAttributes.setLocalAudio(true);
		preferedMediaAttributes.setLocalVideo(video);
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				if(getCallState().getType() != CallState.Type.INITIAL){
					MobileError mobileError = new MobileError(4005, "establish call is not allowed when the current call state is "
							+getCallState().getType());
					establishCallFailed(mobileError);
				}else{
					createOutgoingCall(video, false, headers);
				}
			}
		});
	}
	
	@Override
	public void establishAudioCall() {
		establishAudioCall(null);
	}
	
	@Override
	public void establishAudioCall(final Map<String, String> headers) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				if (getCallState().getType() != CallState.Type.INITIAL) {
					MobileError mobileError = new MobileError(4005, "establish call is not allowed when the current call state is "
							+ getCallState().getType());
					establishCallFailed(mobileError);
				} else {
					createOutgoingCall(false, true, headers);
				}					
			}
		});
	}
	
	protected void createOutgoingCall(boolean video, boolean audioOnly, Map<String, String> headers){
		LogManager.log(Constants.LogLevel.INFO, TAG, "Establishing call between {" + originatorAddress + ":"
				+ terminatorAddress + "}");
		
		// The callCreate metric is stamped before the operation is queued.
		additionalInfo("callMetric", "callCreate", System.currentTimeMillis());
		
		// audioOnly takes precedence over video: establishAudioCall gives CST_AUDIO_ONLY,
		// establishCall(true) gives CST_VIDEO and establishCall(false) gives CST_AUDIO.
		CallStartOperation.CallStartTypes callType = audioOnly ? CallStartOperation.CallStartTypes.CST_AUDIO_ONLY
				: video ? CallStartOperation.CallStartTypes.CST_VIDEO
				: CallStartOperation.CallStartTypes.CST_AUDIO;
		CallStartOperation callStartOperation = new CallStartOperation(this, callType, headers);
		operationExecutor.addOperationToQueue(callStartOperation);
	}
	
	private void establishCallFailed(final MobileError error) {
		// The failure callback is dispatched before dispose ends the call with state ENDED, code
		// 9906 and the error message as reason.
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.establishCallFailed(OutgoingCall.this, error);
			}
		}, this);
		dispose(new CallState(CallState.Type.ENDED, error
				.getErrorMessage(), 9906));

	}
	
	/**
	 * Gets originatorAddress
	 * 
	 * @return originatorAddress
	 */
	public String getOriginatorAddress() {
		return originatorAddress;
	}

	/**
	 * Gets terminatorAddress
	 * 
	 * @return terminatorAddress
	 */
	public String getTerminatorAddress() {
		return terminatorAddress;
	}
}
