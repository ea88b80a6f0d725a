/*
 * Adapts a lower-level call object (CallInterface and its outgoing or incoming subtype) to the
 * Kandy call API, and receives that object's asynchronous results as a CallApplicationListener.
 * Each request method stores the caller's KandyCallResponseListener in a field for that operation
 * and then calls the interface. The matching success or failure callback later notifies that
 * stored listener once and clears the field. The constructor chosen decides whether
 * outgoingInterface or incomingInterface is set, and callInterface refers to the same object in
 * both cases. Video views inherited from BaseCall should be set before establish or accept,
 * because those methods forward them to the interface. The last RTP statistics report is cached
 * for getQualityCallStatistics.
 */
package com.ixroto.kandy.call.spidr;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.statistics.KandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.core.services.calls.model.CallAttempt;
import com.ixroto.kandy.calls.core.CallCoreService;
import com.ixroto.kandy.core.services.calls.core.BaseCall;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;
import com.ixroto.kandy.util.TimeFormatter;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.CallStatistic;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.Date;
import java.util.Map;

/**
 * State used here but not declared here, such as startTime, endTime, localVideoView,
 * originalCallee and callState, is inherited from BaseCall.
 */
public class SpidrCall extends BaseCall implements CallApplicationListener {
	private static final String TAG = "SpidrCall";

	/**
	 * The call interface.
	 */
	private CallInterface callInterface = null;
	
	/**
	 * The outgoing interface.
	 */
	private OutgoingCallInterface outgoingInterface = null;
	
	/**
	 * The incoming interface.
	 */
	private IncomingCallInterface incomingInterface = null;
	
	/** The hold listener. */
	private KandyCallResponseListener holdListener = null;
	
	/** The unhold listener. */
	private KandyCallResponseListener unholdListener = null;
	
	/** The video start listener. */
	private KandyCallResponseListener videoStartListener = null;  
	
	/** The video stop listener. */
	private KandyCallResponseListener videoStopListener = null; 
	
	/** The mute listener. */
	private KandyCallResponseListener muteListener = null;
	
	/** The unmute listener. */
	private KandyCallResponseListener unmuteListener = null;
	
	/** The accept listener. */
	private KandyCallResponseListener acceptListener = null;	
	
	/** The incoming Feedback listener. */
	private KandyCallResponseListener ringingFeedbackListener = null;
	
	/** The establish listener. */
	private KandyCallResponseListener establishListener = null;
	
	/** The transfer listener. */
	private KandyCallResponseListener transferListener = null;

	
	/** The quality statistics. */
	private KandyCallStatistics qualityStatistics = null;
	

	/**
	 * Instantiates a new spidr call for outgoing call.
	 *
	 * @param source the source
	 * @param outgoingCallInterface the outgoing call interface
	 * @param callOptions the call options
	 */
	public SpidrCall(KandyRecord source, OutgoingCallInterface outgoingCallInterface, KandyOutgingVoipCallOptions callOptions) {
		initCall(source);

		//Set CallInterface
		this.callInterface = outgoingCallInterface;		
		
		//Set OutgoingCallInterface
		this.outgoingInterface = outgoingCallInterface;

		// Both flags come from equality with one option constant each, so at most one is true. A
		// null callOptions sets both to false, and establish then calls establishCall(false).
		startedWithVideo = KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO.equals(callOptions);
		audioOnlyCall = KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL.equals(callOptions);
        // Cleared so that statistics always start again from the first report received for this
        // call.
        qualityStatistics = null;
	}
	
	/**
	 * 
	 * @param source The source for the call.
	 * @param destination The destination for the call.
	 * @param outgoingCallInterface The outgoing call API.
	 * @param callOptions The call options, for either video or audio.
	 */
	public SpidrCall(KandyRecord source, KandyRecord destination, OutgoingCallInterface outgoingCallInterface, KandyOutgingVoipCallOptions callOptions){
		this(source, outgoingCallInterface,callOptions);
		// This callee is what hasSameRemoteRecord compares against and what the video start/stop
		// callbacks use to look up the call in the call module.
		this.originalCallee = destination;
	}
	
	/**
	 * Instantiates a new spidr call for incoming call.
	 *
	 * @param source the source
	 * @param incomingCallInterface the incoming call interface
	 */
	public SpidrCall(KandyRecord source, IncomingCallInterface incomingCallInterface) {
		initCall(source);
		//Set CallInterface
		this.callInterface = incomingCallInterface;
		
		//Set IncomingCallInterface
		this.incomingInterface = incomingCallInterface;			
		
		// The stored id goes through CallCoreService.extractCallId rather than being copied raw
		// from the interface.
		this.setCallId(CallCoreService.extractCallId(callInterface.getCallId()));
		this.incomingCall = true;
		// An incoming call starts with the INCOMING attempt marker and in RINGING state, before
		// accept or reject is called.
		this.attemptCount = CallAttempt.INCOMING;
		this.callState = KandyCallState.RINGING;
		this.qualityStatistics = null;

		// The PSTN flag is always false on this path; the message constructor takes it from the
		// message instead.
		this.setTypeByCallee(source, false);

	}
	
	/**
	 * Instantiates a new spidr call from an incoming call message.
	 *
	 * @param callEvent the call event
	 */
	public SpidrCall(KandyIncomingCallMessage callEvent) {
		// No interface is attached here, so callInterface stays null. hangup then fails with 2003,
		// and isReceivingVideo and isSendingVideo return false.
		initCall(callEvent.getSource());
		this.setCallId(callEvent.getCallId());
		this.startedWithVideo = callEvent.isVideo();
		this.incomingCall = true;
        this.qualityStatistics = null;
		// Unlike the interface constructor, the PSTN flag comes from the incoming message.
		this.setTypeByCallee(callee, callEvent.isPSTN());

	}
	
	/**
	 * Hangup - hangup the call.
	 *
	 * @param kandyCallReponseListener the response listener
	 */
	public void hangup(KandyCallResponseListener kandyCallReponseListener)
	{
		// The null guard in the log keeps this line from throwing when the call was built from a
		// message.
		KandyLog.d(TAG, "hangup: callId: " + (callInterface != null ? callInterface.getCallId() : null));

		//Check for constraints
		if(callInterface == null)
		{
			KandyLog.e(TAG, "establish:  invalid CallInterface");			
			if(kandyCallReponseListener !=null)
			{
				kandyCallReponseListener.onRequestFailed(this, 2003, " invalid CallInterface");
			}
			return;
		}
		
		try 
		{
			// End time and duration are recorded only for a call that started and has not yet
			// ended, so repeated hangups keep the first values. For example, a start of 10,000 ms
			// and an end of 70,000 ms give a duration of 60,000. endTime is set first because the
			// duration line reads it. All of this runs before endCall, so the activity record
			// exists even if endCall throws.
			if(this.startTime != null && this.endTime == null) {
				this.setEndTime(new Date(System.currentTimeMillis()));
				this.setDuration(this.endTime.getTime() - this.startTime.getTime());
				this.setDurationString(TimeFormatter.formatRelativeTime(this.startTime.getTime()));
				createActivityRecord();
			}
			
			// The method's own result is reported as soon as endCall returns. The endCallSucceeded
			// and endCallFailed callbacks only log.
			callInterface.endCall();
			
			if(kandyCallReponseListener !=null)
				kandyCallReponseListener.onRequestSucceeded(this);
			
		} catch (MobileException e) 
		{
			KandyLog.e(TAG, "hangup:  " + e.getLocalizedMessage(), e);
			// On this failure path the listener receives a null call and code 10501, not this call
			// and 2003 as in the guard above.
			if(kandyCallReponseListener !=null)
				kandyCallReponseListener.onRequestFailed(null,10501,e.getLocalizedMessage());
		}
	}
	
	/**
	 * Transfer.
	 *
	 * @param destination the destination for the transfer
	 * @param kandyCallReponseListener the response listener
	 */
	public void transfer(String destination, KandyCallResponseListener kandyCallReponseListener) 
	{
		KandyLog.d(TAG, "transefer: callId: " + callInterface.getCallId());
		
		// The listener is stored before transferCall so that transferCallSucceed or
		// transferCallFailed can find it however soon they fire.
		this.transferListener = kandyCallReponseListener;
		this.callInterface.transferCall(destination);
	}
	

/**
 * Hold.
 *
 * @param kandyCallReponseListener the response listener
 */
public void hold(KandyCallResponseListener kandyCallReponseListener) {
		
		KandyLog.d(TAG, "hold: callId: " + callInterface.getCallId());
		
		// Stored before holdCall; holdCallSucceed and holdCallFailed consume and clear it.
		this.holdListener = kandyCallReponseListener;
		
		callInterface.holdCall();
	}
	
	/**
	 * Unhold.
	 *
	 * @param kandyCallReponseListener the response listener
	 */
	public void unhold(KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "unHold: callId: " + callInterface.getCallId());
		// Answered by unHoldCallSucceed or unHoldCallFailed.
		this.unholdListener = kandyCallReponseListener;
		
		callInterface.unHoldCall();
	}
	
	/**
	 * Start video sharing.
	 *
	 * @param kandyCallReponseListener the response listener
	 */
	public void  startVideoSharing(KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "startVideoSharing: callId: " + callInterface.getCallId());
		// Answered by videoStartSucceed or videoStartFailed, which pass a call looked up by callee
		// URI instead of this object.
		this.videoStartListener = kandyCallReponseListener;
		
		callInterface.videoStart();
	}
	
	/**
	 * Stop video sharing.
	 *
	 * @param kandyCallReponseListener the response listener
	 */
	public void stopVideoSharing(KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "stopVideoSharing: callId: " + callInterface.getCallId());
		// Answered by videoStopSucceed or videoStopFailed, which use the same callee lookup.
		this.videoStopListener = kandyCallReponseListener;
		
		callInterface.videoStop();
	}
		

	/**
	 * Mute.
	 *
	 * @param kandyCallReponseListener the response listener
	 */
	public void  mute(KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "mute: callId: " + callInterface.getCallId());
		// Answered by muteCallSucceed or muteCallFailed.
		this.muteListener = kandyCallReponseListener;
		
		callInterface.mute();
	}
	
	/**
	 * Unmute.
	 *
	 * @param kandyCallReponseListener the response listener
	 */
	public void  unmute(KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "unmute: callId: " + callInterface.getCallId());
		// Answered by unMuteCallSucceed or unMuteCallFailed.
		this.unmuteListener = kandyCallReponseListener;
		
		callInterface.unMute();
	}

	/**
	 * Accept.
	 *
	 * @param isVideoEnabled the is video enabled
	 * @param kandyCallReponseListener the response listener
	 */
	public void accept(boolean isVideoEnabled, KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "accept: isVideoEnabled: " + isVideoEnabled + " callId: " + incomingInterface.getCallId());
		// The accept result arrives later through acceptCallSucceed or acceptCallFailed.
		this.acceptListener =  kandyCallReponseListener;
		
		// Pass the video views so that ongoing video will be rendered on them
        this.callInterface.setLocalVideoView(this.localVideoView);
        
        // Both views are passed before acceptCall so that video starting on accept has somewhere
        // to render. The views may be null if they were never set.
        this.callInterface.setRemoteVideoView(this.remoteVideoView);
		
		// For a call built from an IncomingCallInterface, incomingInterface and callInterface are
		// the same object.
		incomingInterface.acceptCall(isVideoEnabled);
	}
	
	/**
	 * Ignore.
	 *
	 * @param kandyCallReponseListener the response listener
	 */
	public void ignore(KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "ignore: callId: " + incomingInterface.getCallId());
		// Success is reported right after ignoreCall returns. ignoreSucceed and ignoreFailed only
		// log and never reach this listener.
		incomingInterface.ignoreCall();
		
		if(kandyCallReponseListener != null) kandyCallReponseListener.onRequestSucceeded(this);
	}
	
	public void reject(KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "reject: callId: " + incomingInterface.getCallId());
		// Success is reported right after rejectCall returns. The later rejectCallSuccedded or
		// rejectCallFailed callback only files an analytics report and logs.
		incomingInterface.rejectCall();
		
		if(kandyCallReponseListener != null) kandyCallReponseListener.onRequestSucceeded(this);
	}
		
	public void sendRingingFeedback(KandyCallResponseListener kandyCallReponseListener) {
		KandyLog.d(TAG, "Sending Ringing Feedback for call : callId: " + incomingInterface.getCallId());

		// Answered by ringingFeedbackSucceeded or ringingFeedbackFailed.
		this.ringingFeedbackListener =  kandyCallReponseListener;
		incomingInterface.sendRingingFeedback();
	}
	
	public void establish(KandyCallResponseListener kandyCallResponseListener) {
		KandyLog.d(TAG, "establish:  callId: " + (outgoingInterface != null ? outgoingInterface.getCallId() : null));		
		
		//Check for constraints
		if(outgoingInterface == null)
		{
			KandyLog.e(TAG, "establish:  invalid OutgoingCallInterface");			
			if(kandyCallResponseListener !=null)
			{
				kandyCallResponseListener.onRequestFailed(this, 2003, " invalid OutgoingCallInterface");
			}
			return;
		}
		// A call started with video needs both local and remote views before it is established,
		// and a missing view is reported with code 2003.
		if(startedWithVideo)
		{
			if(this.localVideoView ==null)
			{
				KandyLog.e(TAG, "establish:  invalid localVideoView");			
				if(kandyCallResponseListener !=null)
				{
					kandyCallResponseListener.onRequestFailed(this, 2003, " invalid localVideoView");
					return;
				}
			}
			if(this.remoteVideoView ==null)
			{
				KandyLog.e(TAG, "establish:  invalid remoteVideoView");			
				if(kandyCallResponseListener !=null)
				{
					kandyCallResponseListener.onRequestFailed(this, 2003, " invalid remoteVideoView");
					return;
				}
			}			
		}
		
		//Save Establish listener
		this.establishListener =  kandyCallResponseListener;
		
		// Check that the video view has been set, to make sure ongoing video will be rendered on the view
        if(this.localVideoView != null) {
            // Each view is forwarded only when set, so an audio call can be established with no
            // views.
            this.outgoingInterface.setLocalVideoView(this.localVideoView);
        }
        if(this.remoteVideoView != null) {
            this.outgoingInterface.setRemoteVideoView(this.remoteVideoView);
        }
        
        
        // Audio-only takes precedence. START_CALL_WITH_VIDEO gives establishCall(true),
        // AUDIO_ONLY_CALL gives establishAudioCall(), and any other option gives
        // establishCall(false).
        if (audioOnlyCall) {
        	this.outgoingInterface.establishAudioCall();                 
        } else {
        	this.outgoingInterface.establishCall(startedWithVideo);
        }
		
	}
	
	@Override
	public void acceptCallFailed(IncomingCallInterface ici, MobileError error) {
		KandyLog.d(TAG, "acceptCallFailed:  ");
		
		// As in every paired callback below, the listener is notified once and then nulled, so a
		// repeated callback does nothing.
		if(this.acceptListener != null) {
			this.acceptListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			this.acceptListener = null;
		}	
	}
	
	@Override
	public void acceptCallSucceed(IncomingCallInterface ici) {
		KandyLog.d(TAG, "acceptCallSucceed:  ");

		if(this.acceptListener != null) {
			this.acceptListener.onRequestSucceeded(this);
			this.acceptListener = null;
		}	
	}
	
	@Override
	public void ringingFeedbackSucceeded(IncomingCallInterface ici) {
		KandyLog.d(TAG, "ringingFeedbackSucceeded");

		if(this.ringingFeedbackListener != null) {
			this.ringingFeedbackListener.onRequestSucceeded(this);
			this.ringingFeedbackListener = null;
		}	
	}
	
	@Override
	public void ringingFeedbackFailed(IncomingCallInterface ici, MobileError error) {
		KandyLog.e(TAG, "ringingFeedbackFailed: " + error.getErrorMessage());

		if(this.ringingFeedbackListener != null) {
			this.ringingFeedbackListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			this.ringingFeedbackListener = null;
		}	
	}		
	
	/**
	 * State changes are not tracked here. isOnHold and isOtherParticipantOnHold read the state
	 * from callInterface each time instead.
	 */
	@Override
	public void callStatusChanged(CallInterface callInterface, CallState callState) {		
	}
	
	/**
	 * Only logs, because hangup has already reported its result to its listener.
	 */
	@Override
	public void endCallFailed(CallInterface callInterface, MobileError error) {
		KandyLog.e(TAG, "endCallFailed:  " + error.getErrorMessage());
	}
	
	@Override
	public void endCallSucceeded(CallInterface callInterface) {
		KandyLog.d(TAG, "endCallSucceeded:  ");
	}
	
	@Override
	public void errorReceived(MobileError error) {
		// Errors not tied to a call are logged only; no pending listener is failed.
		KandyLog.d(TAG, "errorReceived: error: " + error);

	}
	
	/**
	 * Error received.
	 *
	 * @param callInterface the call interface
	 * @param error the error
	 */
	@Override
	public void errorReceived(CallInterface callInterface, MobileError error) {
		KandyLog.d(TAG, "errorReceived: callInterface: " + callInterface + " error: " + error);
		
	}
	
	@Override
	public void establishCallFailed(OutgoingCallInterface callInterface,
			MobileError error) {		
		// Failure of establish, passing the interface's error code and message straight through.
		if(this.establishListener != null) {
			this.establishListener.onRequestFailed(this,error.getErrorCode(),error.getErrorMessage());
			this.establishListener = null;
		}
	}
	
	@Override
	public void establishCallSucceeded(OutgoingCallInterface callInterface) {		
		
		if(this.establishListener != null) {
			this.establishListener.onRequestSucceeded(this);
			this.establishListener = null;
		}
		
	}
	
	@Override
	public void holdCallFailed(CallInterface callInterface,
			MobileError error) {
		
		if(this.holdListener != null) {
			this.holdListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			this.holdListener = null;
		}	
		
	}

	@Override
	public void holdCallSucceed(CallInterface callInterface) {		
		
		if(this.holdListener != null) {
			this.holdListener.onRequestSucceeded(this);
			this.holdListener = null;
		}
		
	}

	@Override
	public void ignoreFailed(IncomingCallInterface ci, MobileError error) {
		KandyLog.d(TAG, "ignoreFailed:  " + error.getErrorMessage());
		
	}

	@Override
	public void ignoreSucceed(IncomingCallInterface ci) {
		KandyLog.d(TAG, "ignoreSucceed:  ");
		
	}

	@Override
	public void incomingCall(IncomingCallInterface ci) {
		
	}

	@Override
	public void joinFailed(CallInterface ci, MobileError error) {
		
	}

	@Override
	public void joinSucceeded(CallInterface ci) {
		
	}

	@Override
	public void muteCallFailed(CallInterface ci, MobileError error) {
		
		if(this.muteListener != null) {
			this.muteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			this.muteListener = null;
		}	
		
	}

	@Override
	public void muteCallSucceed(CallInterface ci) {
		
		if(this.muteListener != null) {
			this.muteListener.onRequestSucceeded(this);
			this.muteListener = null;
		}
		
	}

	@Override
	public void notifyCallProgressChange(CallInterface ci) {
		
	}

	@Override
	public void callAdditionalInfoChanged(CallInterface ci,
			Map<String, String> headers) {
		
	}

	@Override
	public void rejectCallFailed(IncomingCallInterface ci, MobileError error) 
	{
		// Reject outcomes are recorded only as analytics reports added to the engine, since reject
		// has already answered its listener.
		Report report = new Report(ReportType.CALL, ClientAction.REJECT_CALL_FAIL);
		KandyCore.getInstance();
		KandyServices.getEngine().addReport(report);
		KandyLog.d(TAG, "rejectCallFailed:  " + error.getErrorMessage());

	}
	
	@Override
	public void rejectCallSuccedded(IncomingCallInterface ci) 
	{
		// Success counterpart of the report above, using the REJECT_CALL_SUCCESS action.
		Report report = new Report(ReportType.CALL, ClientAction.REJECT_CALL_SUCCESS);
		KandyCore.getInstance();
		KandyServices.getEngine().addReport(report);
		KandyLog.d(TAG, "rejectCallSuccedded:  ");		
	}

	@Override
	public void transferCallFailed(CallInterface ci, MobileError error) 
	{		
		if(this.transferListener != null) {
			this.transferListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			this.transferListener = null;
		}	
	}

	@Override
	public void transferCallSucceed(CallInterface ci) 
	{
		if(this.transferListener != null) {
			this.transferListener.onRequestSucceeded(this);
			this.transferListener = null;
		}
	}

	@Override
	public void unHoldCallFailed(CallInterface ci, MobileError error) 
	{
		if(this.unholdListener != null) {
			this.unholdListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			this.unholdListener = null;
		}	
	}

	@Override
	public void unHoldCallSucceed(CallInterface ci) 
	{
		if(this.unholdListener != null) {
			this.unholdListener.onRequestSucceeded(this);
			this.unholdListener = null;
		}
	}
	
	@Override
	public void unMuteCallFailed(CallInterface ci, MobileError error) 
	{
		if(this.unmuteListener != null) {
			this.unmuteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			this.unmuteListener = null;
		}	
	}	
	
	@Override
	public void unMuteCallSucceed(CallInterface ci) 
	{
		if(this.unmuteListener != null) {
			this.unmuteListener.onRequestSucceeded(this);
			this.unmuteListener = null;
		}
	}	
	
	@Override
	public void videoStartFailed(CallInterface ci, MobileError error) {
        
		// The callee URI is read before the listener check, and the call found by that URI in the
		// call module is what the listener receives.
		String callee = this.originalCallee.getUri();
		
        if(this.videoStartListener != null) {
            // The listener receives the call the call module holds for this callee, not
            // necessarily this object.
            IKandyCall KandyCall = KandyCore.getInstance().getModules().getCallModule().getCall(callee);
            this.videoStartListener.onRequestFailed(KandyCall, error.getErrorCode(), error.getErrorMessage());
            this.videoStartListener = null;
        }
	}

	@Override
	public void videoStartSucceed(CallInterface ci) {
        
		String callee = this.originalCallee.getUri();
		
        if(this.videoStartListener != null) {
            IKandyCall KandyCall = KandyCore.getInstance().getModules().getCallModule().getCall(callee);
            this.videoStartListener.onRequestSucceeded(KandyCall);
            this.videoStartListener = null;
        }
	}

	@Override
	public void videoStopFailed(CallInterface ci, MobileError error) {
        
		String callee = this.originalCallee.getUri();
		
        if(this.videoStopListener != null) {
            IKandyCall KandyCall = KandyCore.getInstance().getModules().getCallModule().getCall(callee);
            this.videoStopListener.onRequestFailed(KandyCall, error.getErrorCode(), error.getErrorMessage());
            this.videoStopListener = null;
        }
	}

	@Override
	public void videoStopSucceed(CallInterface ci) {
        
		String callee = this.originalCallee.getUri();
		
        if(this.videoStopListener != null) {
            IKandyCall KandyCall = KandyCore.getInstance().getModules().getCallModule().getCall(callee);
            this.videoStopListener.onRequestSucceeded(KandyCall);
            this.videoStopListener = null;
        }
	}

	@Override
	public boolean isReceivingVideo() 
	{
	    // With no interface or no media attributes the answer is false rather than an error.
	    // Otherwise it is the remote video flag.
	    if(this.callInterface == null || this.callInterface.getMediaAttributes() == null)
	    {
	    	KandyLog.w(TAG, "isReceivingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
	        return false;
	    }
	    
		return this.callInterface.getMediaAttributes().getRemoteVideo();		
	}

	@Override
	public boolean isSendingVideo() 
	{
	    // Same guard as isReceivingVideo, but it reports the local video flag.
	    if(this.callInterface == null || this.callInterface.getMediaAttributes() == null)
	    {
	    	KandyLog.w(TAG, "isSendingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
	        return false;
	    }
	    
		return this.callInterface.getMediaAttributes().getLocalVideo();
	}

	@Override
	public boolean canReceiveVideo() 
	{
		// Delegates directly, with no null guard.
		return this.callInterface.canReceiveVideo();
	}

	/**
	 * ON_DOUBLE_HOLD counts for both hold checks, so when both sides hold, this method and
	 * isOnHold both return true. REMOTELY_HELD alone makes only this one true.
	 */
	@Override
	public boolean isOtherParticipantOnHold() {
        // If remotely held 
		return CallState.Type.REMOTELY_HELD.equals(this.callInterface.getCallState().getType()) ||
                CallState.Type.ON_DOUBLE_HOLD.equals(this.callInterface.getCallState().getType());
	}

	/**
	 * True for ON_HOLD or ON_DOUBLE_HOLD.
	 */
	@Override
	public boolean isOnHold() {
		// If locally held
		return CallState.Type.ON_HOLD.equals(this.callInterface.getCallState().getType()) ||
                CallState.Type.ON_DOUBLE_HOLD.equals(this.callInterface.getCallState().getType());
	}

	@Override
	public void sendDTMF(char dtmfTone) {
		KandyLog.d(TAG, "sendDTMF: tone: " + dtmfTone);
		
		this.callInterface.sendDTMF(dtmfTone);
	}

	
	@Override
	public void setLocalVideoView(KandyView localVideoView) {
		// The view is stored in BaseCall first so that a later establish or accept can forward it,
		// even when no interface exists yet.
		super.setLocalVideoView(localVideoView);
		
		KandyLog.d(TAG, "setLocalVideoView: localVideoView: " + localVideoView);
		
		// Pass the view to the call interface
		if(this.callInterface != null) {
			// Forwarded at once when an interface exists, which covers changing views mid-call.
			this.callInterface.setLocalVideoView(localVideoView);
		}
	}

	@Override
	public void setRemoteVideoView(KandyView remoteVideoView) {
		// Same two-step handling as setLocalVideoView, for the remote view.
		super.setRemoteVideoView(remoteVideoView);
		
		KandyLog.d(TAG, "setRemoteVideoView: remoteVideoView: " + remoteVideoView);
		
		// Pass the view to the call interface
		if(this.callInterface != null) {
			this.callInterface.setRemoteVideoView(remoteVideoView);
		}
	}

    @Override
    public KandyCameraInfo getCameraForVideo() {
        KandyLog.d(TAG, "getCameraForVideo: ");
		// Front is the default. Android's CAMERA_FACING_BACK maps to FACING_BACK, and any other
		// id, front or not, ends as FACING_FRONT.
		KandyCameraInfo res = KandyCameraInfo.FACING_FRONT;
        int camId = this.callInterface.getActiveCamera();
        if(camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            res = KandyCameraInfo.FACING_BACK;
        } else if(camId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            res = KandyCameraInfo.FACING_FRONT;
        }
        return res;
    }

	/**
	 * The camera and size go to the interface as the new capture device. With no interface nothing
	 * is called and the listener is never notified.
	 */
	public void switchCamera(KandyCameraInfo camera, Camera.Size size, final KandyResponseListener listener) {
		KandyLog.d(TAG, "switchCamera: camera: " + camera + " size: " + size);
		
		if(this.callInterface !=null) {
            this.callInterface.setCaptureDevice(camera.toValue(), size, new ProcessListener() {

                @Override
                public void onSuccess() {

                    KandyLog.d(TAG, "onSuccess: ");
                    if(listener != null) {
                        // The listener is optional, and success or failure is reported from the
                        // ProcessListener callback rather than on return.
                        listener.onRequestSucceded();
                    }
                }

                @Override
                public void onFailed(MobileError error) {
                    KandyLog.e(TAG, "onFailed: error: "  + error);

                    if(listener != null) {
                        listener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        }
	}
	
	/**
	 * Passes the media projection permission result Intent as the capture device. As with the
	 * camera overload, nothing happens and no listener fires when there is no interface.
	 */
	public void switchCamera(Intent mediaProjectionPermissionResultData, final KandyResponseListener listener) {
		KandyLog.d(TAG, "switchCamera: mediaProjectionPermissionResultData: " + mediaProjectionPermissionResultData);
		
		if(this.callInterface !=null) {
            this.callInterface.setCaptureDevice(mediaProjectionPermissionResultData, new ProcessListener() {

                @Override
                public void onSuccess() {

                    KandyLog.d(TAG, "onSuccess: ");
                    if(listener != null) {
                        listener.onRequestSucceded();
                    }
                }

                @Override
                public void onFailed(MobileError error) {
                    KandyLog.e(TAG, "onFailed: error: "  + error);

                    if(listener != null) {
                        listener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        }
	}

	@Override
	public void changeVideoResolution(int width, int height) 
	{
		KandyLog.d(TAG, "changeVideoResolution: changing current resolution to: " + width + "x" + height);
		if(this.callInterface != null) {		
            // Silently ignored when there is no interface.
            this.callInterface.changeVideoResolution(width, height);
		}	
	}

	@Override
	public boolean isMute() 
	{
		// Delegates directly, with no null guard.
		return this.callInterface.isMute();
	}

    @Override
    public void getRTPStatistics(final KandyCallRTPStatisticsListener listener) {

        if(this.callInterface != null) {

            KandyLog.d(TAG, "getRTPStatistics: " +
                    "on thread: " + Thread.currentThread().getName() +
                    " thread id: " + Thread.currentThread().getId());

            // The handler is created for each request and captures the caller's listener, so each
            // getRTPStatistics call answers its own listener.
            RTPStatisticsHandler statisticsRequestHandler = new RTPStatisticsHandler() {
                @Override
                public void onReportReceived(CallStatistic[] callStatistics) {

                    KandyLog.d(TAG, "getRTPStatistics:onReportReceived: " +
                            "on thread: " + Thread.currentThread().getName() +
                            " thread id: " + Thread.currentThread().getId());

                    // A null report is dropped without notifying the listener, and the cached
                    // statistics stay as they were.
                    if (callStatistics == null) {
                        KandyLog.w(TAG, "onReportReceived:  callStatistics is null");
                        return;
                    }

                    // When no listener was given, reports are neither cached nor delivered.
                    if (listener != null) {

                        // The first report creates the cache and later reports update it, so the
                        // listener receives the same instance each time with newer values.
                        if(qualityStatistics == null) {
                            qualityStatistics = KandyCallStatistics.init(callStatistics);
                        } else {
                            qualityStatistics.update(callStatistics);
                        }

                        listener.onKandyCallRTPStatisticsReceived(qualityStatistics);
                    }
                }
            };

            this.callInterface.getRTPStatistics(statisticsRequestHandler);

        } else {
            // With no interface, no request is made and the listener is never called.
            KandyLog.d(TAG, "getRTPStatistics: mSpidrCall is null");
        }
    }

    @Override
    public IKandyCallStatistics getQualityCallStatistics() {
        // Null until a report has arrived with a listener, then the latest cached values.
        return qualityStatistics;
    }

    @Override
    public void mediaAttributesChanged(CallInterface callInterface, MediaAttributes mediaAttributes) {

    }

    @Override
    public boolean hasSameRemoteRecord(String calleeUri) {
        // Exact string equality on the original callee's URI, so URIs that differ in any character
        // do not match.
        return this.originalCallee.getUri().equals(calleeUri);
    }

    public boolean isMissedCall() {
        boolean isMissed = false;

        // Missed means incoming, with a duration below 1 (never started, so hangup recorded none),
        // in TERMINATED state, and with a termination status code that is neither 9904 nor 9902.
        // For example, an incoming call that ends at duration 0 with any other status code counts
        // as missed.
        if(isIncomingCall()
                && getDuration() < 1
                && getCallState() == KandyCallState.TERMINATED
                && getTerminationReason().getStatusCode() != 9904
                && getTerminationReason().getStatusCode() != 9902) {
            isMissed = true;
        }

        return isMissed;
    }
}
