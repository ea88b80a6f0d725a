/*
 * Base class for one call session that connects application requests to an underlying WebRTC call
 * object and reports results back through a CallApplicationListener. Video start and stop, hold,
 * unhold, transfer and end are each sent to a worker thread and queued as operations on this
 * call's OperationExecutor, while mute, unmute and camera switching check the call state and act
 * on webRTCCall directly. Results come back through setCallState and webRTCMediaStateChanged,
 * which update the shared CallState and MediaState objects in place and post notifications to the
 * listener. webRTCCall and the listener are not assigned here, so a subclass must set them before
 * these methods run. setCallId links in the call id and ends the call at once if endCall came
 * first or the id is blacklisted.
 */
package com.ixroto.mobile.impl.services.call;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NetworkWatcher;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCCallInterface;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCStatisticsHandler;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.HoldLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.OperationExecutor;
import com.ixroto.mobile.impl.services.call.operations.TransferOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.UnholdLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStartLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStopLocalOfferOperation;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.StatsReport;

public abstract class Call implements CallInterface, WebRTCCallInterface{

	private final static String TAG = "Call";

	/**
	 * Never assigned in this class; setCallId, mute, unMute, dispose and the SDP and statistics
	 * methods dereference it with no null check.
	 */
	protected WebRTCCall webRTCCall;
	/**
	 * Read inside dispatched runnables with no null check, so it must be set before any state or
	 * result notification fires.
	 */
	protected CallApplicationListener callApplicationInterface;
	protected VideoView localVideoView;
	protected VideoView remoteVideoView;
	/**
	 * Assigned only in dispose, from CallServiceProvider, just before the call is removed from
	 * that service.
	 */
	private CallServiceBase callService;
	private String callerAddress;
	private String calleeAddress;
	/**
	 * Stays null until setCallId runs; endCall treats null as "not yet known" and defers the
	 * hangup.
	 */
	private String callId ;
	private String callerName = "";
	private boolean isVoiceEnabled;
	private boolean isVideoEnabled;
	/**
	 * Changed only by a successful mute or unmute and returned by isMute; it is kept apart from
	 * mediaState.localAudio, which follows WebRTC reports.
	 */
	private boolean muted;
	/**
	 * Non-null exactly while an audit is scheduled; initializeSendingAudit uses it to avoid
	 * starting a second timer.
	 */
	private Timer auditTimer = null;
	/**
	 * Mutated in place by setCallState, so listeners holding this object see later changes as
	 * well.
	 */
	private CallState callState;
	/**
	 * Holds the local audio and video the user last asked for; mute and unmute update localAudio,
	 * and unHoldCall passes both values on so they are restored.
	 */
	public MediaState preferedMediaState;
	/**
	 * Last media state reported by WebRTC through webRTCMediaStateChanged; it is updated field by
	 * field and never replaced.
	 */
	private MediaState mediaState;
	/**
	 * Inspected only by canReceiveVideo; null means no remote description has been stored.
	 */
	protected String remoteSDP = null;
	protected long callStartTime = 0;
	protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();
	/**
	 * Per-call queue that runs the offer, transfer and end operations built by the public methods
	 * below.
	 */
	protected OperationExecutor operationExecutor = new OperationExecutor(this);
	private PropertyChangeSupport propertyChangeSupport;
	/**
	 * Set when endCall arrives before a call id exists; setCallId then ends the call as soon as
	 * the id is assigned.
	 */
	private boolean alreadyEnded;

	/**
	 * Constructor of call
	 * 
	 */
	public Call() {
		this.callId = null;
		this.callState = new CallState();
		this.preferedMediaState = new MediaState();
		this.mediaState = new MediaState();
		this.propertyChangeSupport = new PropertyChangeSupport(this);
		this.alreadyEnded = false;
	}



	@Override
	public void addPropertyChangeListener(Constants.ChangeListenerKey propertyName, PropertyChangeListener listener) {
		// The enum is registered by its string form; listeners receive only events whose fired
		// property name matches that string exactly.
		this.propertyChangeSupport.addPropertyChangeListener(propertyName.toString(), listener);
	}

	@Override
	public void videoStart() {
		// Returns at once; the operation is queued on the dispatcher thread, and its result is
		// reported by the operation, not by this method.
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE,TAG,"videoStart is called for call "+getCallId());

				VideoStartLocalOfferOperation operation = new VideoStartLocalOfferOperation(Call.this);
				operationExecutor.addOperationToQueue(operation);				
			}
		});	
	}

	@Override
	public void videoStop() {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE,TAG,"VideoStop is called for call "+getCallId());

				VideoStopLocalOfferOperation operation = new VideoStopLocalOfferOperation(Call.this);
				operationExecutor.addOperationToQueue(operation);				
			}
		});	
	}

	@Override
	public void holdCall() {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE,TAG,"holdCall is called for call "+getCallId());

				HoldLocalOfferOperation operation = new HoldLocalOfferOperation(Call.this);
				operationExecutor.addOperationToQueue(operation);				
			}
		});
	}

	@Override
	public void unHoldCall() {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE,TAG,"unHoldCall is called for call "+getCallId());

				// The operation receives the user's last audio and video choices; after a
				// successful mute, for example, localAudio false is passed, so the call comes off
				// hold still muted.
				UnholdLocalOfferOperation operation = new UnholdLocalOfferOperation(Call.this,
						preferedMediaState.localAudio,
						preferedMediaState.localVideo);
				operationExecutor.addOperationToQueue(operation);
			}
		});
	}

	@Override
	public void mute() {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE,TAG,"mute is called for call "+getCallId());
				// The already-muted check comes before the state check; both rule rejections use
				// code 4005, and a WebRTC refusal uses 4013.
				if (!getMediaState().localAudio){
					muteFailed(new MobileError(4005, "current state is already mute"));
					return;
				}
				// Muting is allowed only in IN_CALL or REMOTELY_HELD; the else branch ensures
				// WebRTC is never touched in any other state.
				if (!(getCallState().getType() == CallState.Type.IN_CALL || getCallState().getType() == CallState.Type.REMOTELY_HELD)){
					muteFailed(new MobileError(4005, "mute is not suitable operation for current call state :"+getCallState().getType()));
				}else{					
					if (!webRTCCall.setAudioEnabled(false)){
						muteFailed(new MobileError(4013, "mute failed from webRTC"));
					}else{
						muteSucceeded();
					}
				}
			}
		});
	}

	/**
	 * mediaState is left unchanged here and moves only when WebRTC reports through
	 * webRTCMediaStateChanged; the preferred audio flag is cleared so a later unhold keeps the
	 * call muted.
	 */
	private void muteSucceeded(){
		LogManager.log(Constants.LogLevel.TRACE,TAG,"Mute call succeeded local audio state :"+getMediaState().localAudio);
		muted = true;
		preferedMediaState.localAudio = false;
		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {
				callApplicationInterface.muteCallSucceed(Call.this);				
			}
		},this);
	}

	private void muteFailed(final MobileError error){
		LogManager.log(Constants.LogLevel.ERROR, TAG, "Mute call can not be done. Error : "+error.getErrorMessage());
		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {
				callApplicationInterface.muteCallFailed(Call.this, error);				
			}
		},this);

	}

	@Override
	public void unMute() {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE,TAG,"unMute is called for call "+getCallId());
				// Mirrors mute: it is rejected if WebRTC already reports local audio on, then
				// gated on the same two call states.
				if (getMediaState().localAudio){
					unMuteFailed(new MobileError(4005, "current state is already unmute"));
					return;
				}
				if (!(getCallState().getType() == CallState.Type.IN_CALL || getCallState().getType() == CallState.Type.REMOTELY_HELD)){
					unMuteFailed(new MobileError(4005, "unMute is not suitable operation for current call state :"+getCallState().getType()));
				}else{					
					if (!webRTCCall.setAudioEnabled(true)){
						unMuteFailed(new MobileError(4013, "unMute failed from webRTC"));
					}else{
						unMuteSucceeded();
					}
				}
			}
		});

	}

	/**
	 * Restores the preferred audio flag so the next unhold sends audio again.
	 */
	private void unMuteSucceeded(){
		LogManager.log(Constants.LogLevel.TRACE,TAG,"unMute call succeeded local audio state :"+getMediaState().localAudio);
		muted = false;
		preferedMediaState.localAudio = true;
		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {
				callApplicationInterface.unMuteCallSucceed(Call.this);				
			}
		},this);
	}

	private void unMuteFailed(final MobileError error){	
		LogManager.log(Constants.LogLevel.ERROR, TAG, "unMute call can not be done. Error : "+error.getErrorMessage());
		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {
				callApplicationInterface.unMuteCallFailed(Call.this, error);				
			}
		},this);
	}



	@Override
	public void endCall() throws MobileException{

		// Without a call id there is nothing to end on the server side, so the call is only
		// flagged; setCallId performs the real end once the id is known.
		if (callId == null) {
			alreadyEnded = true;
			return;
		}

		final Call call = this;
		// This path runs on ThreadManager rather than threadDispatcher, unlike the other commands.
		ThreadManager.getInstance().dispatch(new Runnable() {			
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG,"endCall is called for call "+getCallId());
				// Status code 9901 marks an end requested locally, separate from the 9900 default
				// used when no code is given.
				EndCallOperation operation = new EndCallOperation(call, new CallState(CallState.Type.ENDED, "Ended by local user", 9901), true);
				operationExecutor.addOperationToQueue(operation);	
			}
		});
	}

	/**
	 * Removes the call from the service before counting active calls, so this call is not counted,
	 * and the shared video sources stop only when the count reaches zero. ENDED is set last; after
	 * that, setCallState ignores every change and getMediaState reports everything off.
	 */
	public void dispose() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Disposing call " + getCallId());
		this.callService = CallServiceProvider.createCallService();
		if(callService!=null){
			callService.removeCall(this);
		}
		this.webRTCCall.dispose();
		if (callService != null && callService.getActiveCalls().count() == 0){
			WebRTCCallManager.getInstance().stopVideoSources();
		}
		stopAudit();
		this.setCallState(CallState.Type.ENDED);
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Call is disposed!");
	}

	@Override
	public void switchCameraToPosition(final int position) throws MobileException {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				switchCamera(position, null);				
			}
		});
	}

	@Override
	public void switchCameraToPosition(final CallInterface.ImageSource imageSource) throws MobileException {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				switchCamera(-1, imageSource);				
			}
		});
	}

	/**
	 * A position of -1 means "use imageSource". Failures are only logged, and no listener callback
	 * reports them.
	 */
	private void switchCamera(int position, CallInterface.ImageSource imageSource) {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Switching camera for call "+getCallId());
		if(getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD){
			LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is not available in call state: "+getCallState().getType());
			return;
		}

		// An image source may be set while local video is off; a numeric position may not.
		if(!getMediaState().localVideo && imageSource == null){
			LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is not available in when local video is off");
			return;
		}

		try {
			// Trace: switchCameraToPosition(1) gives position 1 with a null source and picks the
			// first branch; switchCameraToPosition(src) gives -1 with src and picks the second.
			if (position > -1 && imageSource == null)
				webRTCCall.setCurrentCaptureDevicePosition(position);
			else
				webRTCCall.setCurrentCaptureDevice(imageSource);
		} catch (MobileException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG,"Exception occurred while setCurrentCaptureDevicePosition",e);
		}

	}

	@Override
	public void join(final CallInterface anotherCall, final VideoView localVideoView, final VideoView remoteVideoView) {

		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Join is triggered from call "+getCallId());
				// Join accepts IN_CALL, ON_HOLD and ON_DOUBLE_HOLD, a different set from mute; the
				// provider's service is cast to CallService to build the joined call.
				if(getCallState().getType() == CallState.Type.IN_CALL || getCallState().getType() == CallState.Type.ON_HOLD || getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD)
					((CallService)CallServiceProvider.createCallService()).createJoinCall(Call.this, anotherCall, localVideoView, remoteVideoView);
				else
					callApplicationInterface.joinFailed(Call.this, new MobileError(4005,
							"join is not available in call state: " + getCallState().getType()));
			}
		});

	}

	@Override
	public void transferCall(final String newAddress) {

		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Transfer is triggered from call "+getCallId());
				TransferOfferOperation operation = new TransferOfferOperation(Call.this, newAddress);
				operationExecutor.addOperationToQueue(operation);				
			}
		});
	}

	@Override
	public String getCallerAddress() {
		return callerAddress;
	}

	@Override
	public String getCalleeAddress() {
		return calleeAddress;
	}

	public void setCalleeAddress(String calleeAddress) {
		// Null or unchanged values are ignored; the event is fired with the old and new values
		// before the field is updated.
		if(calleeAddress == null || calleeAddress.equals(this.calleeAddress))
			return;

		propertyChangeSupport.firePropertyChange("calleeAddress", this.calleeAddress, calleeAddress);
		this.calleeAddress = calleeAddress;
	}

	public void setCallerAddress(String callerAddress) {
		if(callerAddress == null || callerAddress.equals(this.callerAddress))
			return;

		propertyChangeSupport.firePropertyChange("callerAddress", this.callerAddress, callerAddress);
		this.callerAddress = callerAddress;
	}

	@Override
	public String getCallId() {
		return callId;
	}

	public boolean setCallId(String callId) {
		// WebRTC gets the id before the checks, and because callId is now non-null, endCall queues
		// a real EndCallOperation instead of only setting the flag.
		webRTCCall.setCallId(callId);
		this.callId =  callId;
		if(alreadyEnded || CallService.getInstance().isBlackListed(callId))
		{
			try {
				endCall();
			} catch (MobileException e) {
				e.printStackTrace();
			}
			// Returns false when the call was ended on assignment, either because of an earlier
			// endCall or because the id is blacklisted.
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public void setLocalVideoView(final VideoView localView) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting local view for call "+getCallId());
				Call.this.localVideoView = localView;
				Call.this.webRTCCall.setLocalVideoView(Call.this.localVideoView);				
			}
		});
	}

	public VideoView getLocalVideoView() {
		return localVideoView;
	}

	@Override
	public void setRemoteVideoView(final VideoView remoteView) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting remote view for call "+getCallId());
				Call.this.remoteVideoView = remoteView;
				Call.this.webRTCCall.setRemoteVideoView(Call.this.remoteVideoView);				
			}
		});

	}

	public VideoView getRemoteVideoView() {
		return remoteVideoView;
	}

	protected CallApplicationListener getCallApplicationInterface() {
		return callApplicationInterface;
	}

	protected void setCallApplicationInterface(
			CallApplicationListener callApplicationInterface) {
		this.callApplicationInterface = callApplicationInterface;
	}

	@Override
	public CallState getCallState() {
		return callState;
	}

	@Override
	public MediaState getMediaState() {
		// Once the call has ENDED, a fresh all-off state with capture position -1 is returned;
		// otherwise the live shared object is returned, and callers can change it.
		if(this.getCallState().getType() == CallState.Type.ENDED){
			MediaState mediaState = new MediaState();
			mediaState.localAudio = false;
			mediaState.localVideo = false;
			mediaState.remoteVideo = false;
			mediaState.captureDevicePosition = -1;
			return mediaState;
		}else{
			return mediaState;
		}

	}

	@Override
	public boolean isMute() {
		return muted;
	}

	public void setCallState(CallState newState){
		setCallState(newState.getType(), newState.getReason(), newState.getStatusCode());
	}

	public void setCallState(CallState.Type newState) {
		setCallState(newState, "Reason not provided",9900);
	}

	public void setCallState(CallState.Type newState, String reason, String statusCode) {
		// The pattern accepts an optional minus sign and 1 to 10 digits; for example "486" gives
		// 486, while null or "busy" falls back to 9900.
		setCallState(newState, reason, statusCode != null && statusCode.matches("^-?\\d{1,10}$") ? Integer.parseInt(statusCode) : 9900);
	}

	public void setCallState(CallState.Type newState, String reason, int statusCode) {

		// This runs before the duplicate and ENDED checks, so any IN_CALL request starts auditing
		// even when the transition itself is discarded.
		if(newState == CallState.Type.IN_CALL)
			initializeSendingAudit();
		
		// ENDED is terminal, and repeating the current state is ignored, so listeners never get
		// duplicate notifications.
		if ((this.callState.getType() == newState) || (this.callState.getType() == CallState.Type.ENDED))
		{
			LogManager.log(Constants.LogLevel.TRACE, TAG, "Discarding to set call state to "+ newState+ " because of current state is "+this.callState.getType() +" for call "+getCallId());
			return;
		}

		LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting call state "+ newState+ " for call "+getCallId());
		this.callState.setType(newState);
		this.callState.setReason(reason);
		this.callState.setStatusCode(statusCode);
		// The listener runs later on the notification path and receives the shared callState
		// object, so by then it may already hold a newer state.
		threadDispatcher.dispatchNotification(new Runnable() {

			@Override
			public void run() {
				callApplicationInterface.callStatusChanged(Call.this, callState);				
			}
		});	
	}

	public boolean paused(){
		// Both paused and resumed return false in this class.
		return false;
	}

	public boolean resumed(){
		return false;
	}

	public void initializeSendingAudit(){
		if(auditTimer != null)
			return;
		// auditFrequence is in seconds and must be at least 1; for example, 30 gives a 30000 ms
		// period, and the first audit is sent immediately because the delay is 0.
		if (Config.isAudit && Config.auditFrequence >= 1){
			final long auditIntervalMs = Config.auditFrequence*1000;
			auditTimer = new Timer();
			TimerTask auditTask = new TimerTask() {

				@Override
				public void run() {
					RequestAdapterFactory.createRequestAdapter().sendAuditCallRequest(Call.this, new RestResponseHandler(
							"callControlResponse",
							"CallService.CallAuditResponse") {

						@Override
						public void onFinish(RestResponse response) {
							LogManager.log(Constants.LogLevel.TRACE, TAG, "Audit sent!");
						}

						@Override
						public void onFail(MobileError error) {
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Audit send failed! : " + error.getErrorMessage() + " Code:" + error.getErrorCode());
							// Code 42 disposes the call at once; code 4012 disposes it only if the
							// network has been down longer than one audit period, such as 45000 ms
							// against 30000 ms. Any other failure is only logged.
							if(error.getErrorCode() == 42 || (error.getErrorCode() == 4012 && NetworkWatcher.getDisconnectedTime() > auditIntervalMs))
							{
								dispose();
							}

						}
					});

				}
			};
			LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing send call audit ");
			auditTimer.schedule(auditTask, 0, auditIntervalMs);
		}else{
			LogManager.log(Constants.LogLevel.WARNING, TAG, "Call audit can not be initialized. because of audit configuration ");
		}
	}

	public void stopAudit(){
		// The timer is cancelled and cleared so a later IN_CALL transition can schedule a new one.
		if(auditTimer != null){
			LogManager.log(Constants.LogLevel.TRACE, TAG, "Stopping send call audit ");
			auditTimer.cancel();
			auditTimer = null;
		}
	}


	@Override
	public boolean isVoiceEnabled() {
		return isVoiceEnabled;
	}

	@Override
	public void setVoiceEnabled(boolean isVoiceEnabled) {
		this.isVoiceEnabled = isVoiceEnabled;
	}

	@Override
	public boolean isVideoEnabled() {
		return isVideoEnabled;
	}

	@Override
	public void setVideoEnabled(boolean isVideoEnabled) {
		this.isVideoEnabled = isVideoEnabled;
	}



	@Override
	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getCallerName() {
		return this.callerName;
	}

	@Override
	public boolean canReceiveVideo() {
		// No stored remote description yet means no video; otherwise any occurrence of the
		// substring "m=video" counts as a video media line.
		if(remoteSDP == null)
			return false;				
		if(!remoteSDP.contains("m=video") )
			return false;
		return true;
	}


	@Override
	public boolean isReceivingVideo() {		
		// Reads through getMediaState, so this returns false once the call has ENDED.
		return getMediaState().remoteVideo;
	}

	@Override
	public boolean isSendingVideo() {	
		return getMediaState().localVideo;
	}

	@Override
	public boolean canSendVideo() {
		// Same substring test as canReceiveVideo, applied to the local description held by
		// webRTCCall.
		String localSDP = webRTCCall.getLocalSDP();
		if(localSDP == null)
			return false;				
		if(!localSDP.contains("m=video") )
			return false;
		return true;
	}

	@Override
	public boolean sendDTMF(char dtmf){
		return webRTCCall.sendDTMF(dtmf);
	}

	@Override
	public void webRTCMediaStateChanged(WebRTCMediaState newMediaState) {
		// If all four compared fields match, no notification is sent; this avoids duplicate
		// mediaStatusChanged callbacks.
		if(newMediaState.localAudio == mediaState.localAudio
				&& newMediaState.remoteVideo == mediaState.remoteVideo
				&& newMediaState.localVideo == mediaState.localVideo
				&& newMediaState.captureDevicePosition == mediaState.captureDevicePosition)
			return;

		// Fields are copied into the existing object, so earlier references to mediaState,
		// including those passed to listeners, see the new values.
		mediaState.captureDevicePosition = newMediaState.captureDevicePosition;
		mediaState.localVideo = newMediaState.localVideo;
		mediaState.localAudio = newMediaState.localAudio;
		mediaState.remoteVideo = newMediaState.remoteVideo;
		threadDispatcher.dispatchNotification(new Runnable() {
			
			@Override
			public void run() {
				getCallApplicationInterface().mediaStatusChanged(Call.this, mediaState);				
			}
		});
	}

	@Override
	public void getRTPStatistics(final RTPStatisticsHandler handler) {
		// Results are posted to the Looper of the calling thread, so this method must be called
		// from a thread that has one.
		final Handler mainHandler = new Handler(Looper.myLooper());

        //Asynch call
		WebRTCStatisticsHandler myHandler = new WebRTCStatisticsHandler(){

			@Override
			public void onReportReceived(final StatsReport[] report) {
				
				// Each StatsReport maps to one CallStatistic in the same order; an empty report
				// produces an empty array.
				final CallStatistic[] callStatistics = new CallStatistic[report.length];
				for (int i = 0; i < report.length; i++) {
					StatsReport statsReport = report[i];
					callStatistics[i] = new CallStatistic(statsReport.id, statsReport.type, statsReport.timestamp, statsReport.values);					
				}
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						handler.onReportReceived(callStatistics);						
					}});
			}
        };
        // Returns immediately; the handler receives the converted report later on the captured
        // Looper.
        webRTCCall.getRTPStatistics(myHandler);
        
	}
	
	public WebRTCCall getWebRTCCall(){
		return webRTCCall;
	}

	public CallServiceThreadDispatcher getThreadDispatcher() {
		return threadDispatcher;
	}

	public OperationExecutor getOperationExecutor(){
		return operationExecutor;
	}

	/**
	 * Public counterpart of the protected getCallApplicationInterface; both return the same field.
	 */
	public CallApplicationListener getCallApplicationListener(){
		return callApplicationInterface;
	}
}
