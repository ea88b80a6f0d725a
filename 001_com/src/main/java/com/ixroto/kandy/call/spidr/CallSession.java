package com.ixroto.kandy.call.spidr;

import com.ixroto.kandy.analytics.AnalyticsReport;
import com.ixroto.kandy.analytics.AnalyticsReport.ClientAction;
import com.ixroto.kandy.analytics.AnalyticsReportFactory;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.analytics.TimeFormatter;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.types.AnswerMode;
import com.ixroto.kandy.call.impl.AbstractCall;
import com.ixroto.kandy.call.impl.CallDelegate;
import com.ixroto.kandy.call.impl.CallStatistics;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.AudioDevice;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.CallStatistic;

import java.util.ArrayList;
import java.util.Date;

/**
 * This is concrete implementation of {@link AbstractCall} on top of a SPiDR
 * call interface
 * 
 */
public class CallSession extends AbstractCall implements CallApplicationListener {

	/**
	 * Class name
	 */
	private static final String TAG = CallSession.class.getSimpleName();

	/**
	 * Underling SPiDR call interface
	 */
	private CallInterface callInterface;

	/**
	 * Underling SPiDR incoming call interface
	 */
	private IncomingCallInterface incomingCallInterface;

	/**
	 * Underling SPiDR outgoing call interface
	 */
	private OutgoingCallInterface outgoingCallInterface;

	/**
	 * Each field holds the callback for the one pending request of its kind. A repeated request
	 * before the result arrives replaces the earlier listener, and that earlier listener is never
	 * called. Each result callback clears its field, so a duplicate result reaches no one.
	 */
	private KandyCallResponseListener endCallListener;
	private KandyCallResponseListener holdListener;
	private KandyCallResponseListener unholdListener;
	private KandyCallResponseListener videoStartListener;
	private KandyCallResponseListener videoStopListener;
	private KandyCallResponseListener muteListener;
	private KandyCallResponseListener unmuteListener;
	private KandyCallResponseListener acceptListener;
	private KandyCallResponseListener rejectListener;
	private KandyCallResponseListener ignoreListener;
	private KandyCallResponseListener establishListener;
	private KandyCallResponseListener transferListener;

	/**
	 * Stays null until the first RTP report that arrives with a listener; later reports update the
	 * same object.
	 */
	private CallStatistics rtpStatistics;

	/**
	 * Simple Constructor
	 * 
	 * @param callerRecord
	 *            {@link KandyRecord} that represent the caller
	 * @param outgoingCallInterface
	 *            SPiDR {@link OutgoingCallInterface} instance
	 * @param callMode
	 *            {@link KandyOutgingVoipCallOptions} of call mode
	 */
	public CallSession(KandyRecord callerRecord, OutgoingCallInterface outgoingCallInterface,
			KandyOutgingVoipCallOptions callMode) {
		super();
		init(callerRecord);
		// callInterface and outgoingCallInterface are the same object. incomingCallInterface stays
		// null, so accept, ignore and reject must only be used on sessions built from an
		// IncomingCallInterface.
		this.callInterface = outgoingCallInterface;
		this.outgoingCallInterface = outgoingCallInterface;
		// Uses equals on the constant, so a null callMode leaves both flags false. Any mode other
		// than these two also leaves both false, which later leads to establishCall(false).
		this.startedWithVideo = KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO.equals(callMode);
		this.audioOnly = KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL.equals(callMode);

		this.rtpStatistics = null;
	}

	/**
	 * Simple Constructor, called by incoming call, that initiate the call state
	 * to {@link KandyCallState#RINGING}
	 * 
	 * @param callerRecord
	 *            {@link KandyRecord} that represent the caller
	 * @param incomingCallInterface
	 *            SPiDR {@link IncomingCallInterface} instance
	 */
	public CallSession(KandyRecord callerRecord, IncomingCallInterface incomingCallInterface) {
		super();
		init(callerRecord);
		this.callInterface = incomingCallInterface;
		this.incomingCallInterface = incomingCallInterface;
		this.callId = incomingCallInterface.getCallId();
		this.incomingCall = true;
		// Incoming sessions start ringing and count as missed until accept() clears the flag.
		this.answerMode = AnswerMode.PENDING_USER_ANSWER;
		this.callState = KandyCallState.RINGING;
		this.missed = true;

		this.rtpStatistics = null;

		// The second argument is the PSTN flag; the message constructor passes isPSTN(), while an
		// interface-based incoming call always passes false.
		determineTypeByCallee(callerRecord, false);
	}

	/**
	 * Simple Constructor, called by incoming call, with
	 * {@link KandyIncomingCallMessage} data
	 * 
	 * @param message
	 *            {@link KandyIncomingCallMessage} message of incoming call
	 */
	public CallSession(KandyIncomingCallMessage message) {
		super();
		// No call interface is set here, so callInterface stays null. hangup and establish then
		// report code 400, and methods that dereference the interface must not be called.
		this.callee = message.getSource();
		this.callId = message.getCallId();
		this.callState = KandyCallState.INITIAL;
		this.startedWithVideo = message.isVideo();
		this.incomingCall = true;

		this.rtpStatistics = null;

		determineTypeByCallee(this.callee, message.isPSTN());
	}

	/**
	 * Ends the call. If the call was started and has no end time yet, its end
	 * time and duration are stored and an activity record is created first.
	 */
	public void hangup(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "hangup: callId: " + (this.callInterface != null ? this.callInterface.getCallId() : null));

		// A missing interface is reported to the listener with code 400 and a null call instead of
		// throwing.
		if (this.callInterface == null) {
			KandyLog.e(TAG, "establish:  invalid CallInterface");
			if (listner != null) {
				listner.onRequestFailed(null, 400, " invalid CallInterface");
			}
			return;
		}

		try {
			// End time, duration and the activity record are written only for a started call
			// without an end time, so a second hangup does not overwrite them or add a second
			// record. Example: start 10 000 ms, end 75 000 ms gives a duration of 65 000 ms.
			if (startTime != null && endTime == null) {
				setEndTime(new Date(System.currentTimeMillis()));
				setDuration(endTime.getTime() - startTime.getTime());
				setDurationString(TimeFormatter.getRelativeTime(startTime.getTime()));

				// The record is created before endCall(), so it exists even if endCall() throws.
				createActivityRecord();

			}
			this.callInterface.endCall();
			if (listner != null) {
				// Success is reported as soon as endCall() returns without an exception; it does
				// not wait for endCallSucceeded.
				listner.onRequestSucceeded(this);
			}
		} catch (MobileException e) {
			KandyLog.e(TAG, "hangup:  " + e.getLocalizedMessage(), e);
			if (listner != null) {
				// On failure the listener gets code 501 and a null call.
				listner.onRequestFailed(null, 501, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Transfers the call to the specified destination. The result is reported
	 * to the given listener.
	 * 
	 * @param destination
	 *            target user of the transfer
	 */
	public void transfer(String destination, KandyCallResponseListener listner) {
		// There is no null check: the session must have a call interface. The outcome arrives via
		// transferCallSucceed or transferCallFailed.
		KandyLog.d(TAG, "transefer: callId: " + this.callInterface.getCallId());
		this.transferListener = listner;
		this.callInterface.transferCall(destination);
	}

	/**
	 * Places the call on hold.
	 * 
	 * @see #unhold(KandyCallResponseListener)
	 */
	public void hold(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "hold: callId: " + this.callInterface.getCallId());
		this.holdListener = listner;
		this.callInterface.holdCall();
	}

	/**
	 * Removes the call from hold.
	 * 
	 * @see #hold(KandyCallResponseListener)
	 */
	public void unhold(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "unHold: callId: " + this.callInterface.getCallId());
		this.unholdListener = listner;
		this.callInterface.unHoldCall();
	}

	/**
	 * Adjusts media so video will be sent with the call.
	 * 
	 * @see #stopVideoSharing(KandyCallResponseListener)
	 */
	public void startVideoSharing(KandyCallResponseListener listner) {

		KandyLog.d(TAG, "startVideoSharing: callId: " + this.callInterface.getCallId());
		this.videoStartListener = listner;
		this.callInterface.videoStart();
	}

	/**
	 * Adjusts media so video will stop sending with the call. The current mute
	 * setting is applied again afterwards.
	 * 
	 * @see #startVideoSharing(KandyCallResponseListener)
	 */
	public void stopVideoSharing(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "stopVideoSharing: callId: " + this.callInterface.getCallId());
		this.videoStopListener = listner;
		this.callInterface.videoStop();
		// Re-sends the mute state read after videoStop(), so audio stays muted or unmuted as it
		// was.
		if (isMute()) {
			this.callInterface.mute();
		} else {
			this.callInterface.unMute();
		}

	}

	/**
	 * Mutes the call.
	 * 
	 * @see #unmute(KandyCallResponseListener)
	 */
	public void mute(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "mute: callId: " + this.callInterface.getCallId());
		this.muteListener = listner;
		this.callInterface.mute();
	}

	/**
	 * Unmutes the call.
	 * 
	 * @see #mute(KandyCallResponseListener)
	 */
	public void unmute(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "unmute: callId: " + this.callInterface.getCallId());
		this.unmuteListener = listner;
		this.callInterface.unMute();
	}

	/**
	 * Accepts an incoming call.
	 * 
	 * @param startVideo
	 *            whether the call is accepted with video
	 */
	public void accept(boolean startVideo, KandyCallResponseListener listner) {
		KandyLog.d(TAG, "accept: isVideoEnabled: " + startVideo + " callId: " + this.incomingCallInterface.getCallId());

		// Missed is cleared before accepting, so a failed accept still does not count as missed.
		setMissed(false);
		this.acceptListener = listner;

		// Views are pushed before acceptCall() so they are in place when media starts.
		this.callInterface.setLocalVideoView(localVideoView);
		this.callInterface.setRemoteVideoView(remoteVideoView);

		this.incomingCallInterface.acceptCall(startVideo);

		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			// The report is built from CallManager's current call, not from this session. The cast
			// throws ClassCastException if that call is not a CallDelegate.
			sendAnalyticsReport((CallDelegate) CallManager.getInstance().getCurrentCall(), ClientAction.ACCEPT_CALL);
		}
	}

	/**
	 * Ignores the incoming call.
	 */
	public void ignore(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "ignore: callId: " + this.incomingCallInterface.getCallId());

		// Ignoring or rejecting keeps the call counted as missed.
		setMissed(true);
		this.ignoreListener = listner;
		this.incomingCallInterface.ignoreCall();
	}

	/**
	 * Rejects the incoming call.
	 */
	public void reject(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "reject: callId: " + this.incomingCallInterface.getCallId());

		setMissed(true);
		this.rejectListener = listner;
		this.incomingCallInterface.rejectCall();
	}

	/**
	 * Places the outgoing call.
	 */
	public void establish(KandyCallResponseListener listner) {
		KandyLog.d(TAG, "establish:  callId: "
				+ (this.outgoingCallInterface != null ? outgoingCallInterface.getCallId() : null));

		if (this.outgoingCallInterface == null) {
			KandyLog.e(TAG, "establish:  invalid OutgoingCallInterface");
			if (listner != null) {
				listner.onRequestFailed(null, 400, " invalid OutgoingCallInterface");
			}
			return;
		}

		// The ESTABLISH_CALL report is sent before the video view checks, so it goes out even when
		// those checks fail.
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			sendAnalyticsReport((CallDelegate) CallManager.getInstance().getCurrentCall(), ClientAction.ESTABLISH_CALL);
		}

		// With a listener, a video call without both views fails with code 400 before anything is
		// sent to the interface.
		if (startedWithVideo) {
			if (this.localVideoView == null) {
				KandyLog.e(TAG, "establish:  invalid localVideoView");
				if (listner != null) {
					listner.onRequestFailed(null, 400, " invalid localVideoView");
					return;
				}
			}

			if (this.remoteVideoView == null) {
				KandyLog.e(TAG, "establish:  invalid remoteVideoView");
				if (listner != null) {
					listner.onRequestFailed(null, 400, " invalid remoteVideoView");
					return;
				}
			}
		}

		// The listener is stored only after validation, so a failed check never leaves a pending
		// establish callback.
		this.establishListener = listner;

		if (this.localVideoView != null) {
			this.outgoingCallInterface.setLocalVideoView(localVideoView);
		}

		if (this.remoteVideoView != null) {
			this.outgoingCallInterface.setRemoteVideoView(remoteVideoView);
		}

		// audioOnly takes precedence. Otherwise startedWithVideo chooses between a video and a
		// voice-only start.
		if (audioOnly) {
			this.outgoingCallInterface.establishAudioCall();
		} else {
			this.outgoingCallInterface.establishCall(startedWithVideo);
		}
	}

	/**
	 * Notifies that accepting the call failed.
	 */
	public void acceptCallFailed(IncomingCallInterface incomingCall, MobileError error) {
		KandyLog.d(TAG, "acceptCallFailed:  ");
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			// Here the analytics report is sent before the listener is notified. The establish
			// callbacks do it the other way round.
			sendAnalyticsReport((CallDelegate) CallManager.getInstance().getCurrentCall(), ClientAction.ACCEPT_CALL_FAIL);
		}
		if (acceptListener != null) {
			// Accept failures pass a null call to the listener, while most other failure callbacks
			// pass this session.
			acceptListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
			acceptListener = null;
		}
	}

	/**
	 * Notifies that the call was accepted.
	 */
	public void acceptCallSucceed(IncomingCallInterface incomingCall) {
		KandyLog.d(TAG, "acceptCallSucceed:  ");
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			sendAnalyticsReport((CallDelegate) CallManager.getInstance().getCurrentCall(),
					ClientAction.ACCEPT_CALL_SUCCESS);
		}
		if (acceptListener != null) {
			acceptListener.onRequestSucceeded(this);
			acceptListener = null;
		}
	}

	/**
	 * Call state changes are not handled here.
	 */
	public void callStatusChanged(CallInterface call, CallState callState) {
		return;
	}

	/**
	 * Notifies that ending the call failed.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void endCallFailed(CallInterface call, MobileError error) {
		if (endCallListener != null) {
			endCallListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
			endCallListener = null;
		}
	}

	public void endCallSucceeded(CallInterface call) {
		if (endCallListener != null) {
			endCallListener.onRequestSucceeded(this);
			endCallListener = null;
		}
	}

	/**
	 * Logs a received error.
	 * 
	 * @param error
	 *            MobileError's object
	 */
	public void errorReceived(MobileError error) {
		KandyLog.d(TAG, "errorReceived: error: " + error);
	}

	public void errorReceived(CallInterface call, MobileError error) {
		KandyLog.d(TAG, "errorReceived: callInterface: " + call + " error: " + error);
	}

	/**
	 * Notifies that establishing the outgoing call failed.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void establishCallFailed(OutgoingCallInterface call, MobileError error) {
		if (establishListener != null) {
			// The listener is notified first and cleared, then the failure is reported to
			// analytics.
			establishListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			establishListener = null;
		}

		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			sendAnalyticsReport((CallDelegate) CallManager.getInstance().getCurrentCall(),
					ClientAction.ESTABLISH_CALL_FAIL);
		}
	}

	public void establishCallSucceeded(OutgoingCallInterface call) {

		if (establishListener != null) {
			establishListener.onRequestSucceeded(this);
			establishListener = null;
		}
		if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
			sendAnalyticsReport((CallDelegate) CallManager.getInstance().getCurrentCall(),
					ClientAction.ESTABLISH_CALL_SUCCESS);
		}
	}

	/**
	 * Notifies that placing the call on hold failed.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void holdCallFailed(CallInterface call, MobileError error) {
		if (holdListener != null) {
			holdListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			holdListener = null;
		}
	}

	public void holdCallSucceed(CallInterface call) {
		if (holdListener != null) {
			holdListener.onRequestSucceeded(this);
			holdListener = null;
		}
	}

	/**
	 * Notifies that ignoring the call failed.
	 * 
	 * @param incomingCall
	 *            Returns the current call
	 */
	public void ignoreFailed(IncomingCallInterface incomingCall, MobileError error) {
		if (ignoreListener != null) {
			ignoreListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			ignoreListener = null;
		}
	}

	public void ignoreSucceed(IncomingCallInterface incomingCall) {
		if (ignoreListener != null) {
			ignoreListener.onRequestSucceeded(this);
			ignoreListener = null;
		}
	}

	/**
	 * Incoming calls are not handled here.
	 * 
	 * @param call
	 *            Returns the incoming call
	 */
	public void incomingCall(IncomingCallInterface call) {
		return;
	}

	/**
	 * Join failures are not handled here.
	 * 
	 * @param call
	 *            Returns the current call
	 * @param error
	 *            MobileError's Object
	 */
	public void joinFailed(CallInterface call, MobileError error) {
		return;
	}

	/**
	 * Join results are not handled here.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void joinSucceeded(CallInterface call) {
		return;
	}

	/**
	 * Notifies that muting the call failed.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void muteCallFailed(CallInterface call, MobileError error) {
		if (muteListener != null) {
			muteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			muteListener = null;
		}
	}

	public void muteCallSucceed(CallInterface call) {
		if (muteListener != null) {
			muteListener.onRequestSucceeded(this);
			muteListener = null;
		}
	}

	/**
	 * Call progress changes are not handled here.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void notifyCallProgressChange(CallInterface call) {
		return;
	}

	/**
	 * Notifies that rejecting the call failed.
	 * 
	 * @param incomingCall
	 *            Returns the current call
	 */
	public void rejectCallFailed(IncomingCallInterface incomingCall, MobileError error) {
		if (rejectListener != null) {
			rejectListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			rejectListener = null;
		}
	}

	public void rejectCallSuccedded(IncomingCallInterface incomingCall) {
		if (rejectListener != null) {
			rejectListener.onRequestSucceeded(this);
			rejectListener = null;
		}
	}

	/**
	 * Notifies that transferring the call failed.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void transferCallFailed(CallInterface call, MobileError error) {
		if (transferListener != null) {
			transferListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			transferListener = null;
		}
	}

	public void transferCallSucceed(CallInterface call) {
		if (transferListener != null) {
			transferListener.onRequestSucceeded(this);
			transferListener = null;
		}
	}

	/**
	 * Notifies that removing the call from hold failed.
	 * 
	 * @param call
	 *            Returns the current call
	 * 
	 */
	public void unHoldCallFailed(CallInterface call, MobileError error) {
		if (unholdListener != null) {
			unholdListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			unholdListener = null;
		}
	}

	public void unHoldCallSucceed(CallInterface call) {
		if (unholdListener != null) {
			unholdListener.onRequestSucceeded(this);
			unholdListener = null;
		}
	}

	/**
	 * Notifies that unmuting the call failed.
	 * 
	 * @param call
	 *            Returns the current call
	 * 
	 */
	public void unMuteCallFailed(CallInterface call, MobileError error) {
		if (unmuteListener != null) {
			unmuteListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
			unmuteListener = null;
		}
	}

	public void unMuteCallSucceed(CallInterface call) {
		if (unmuteListener != null) {
			unmuteListener.onRequestSucceeded(this);
			unmuteListener = null;
		}
	}

	/**
	 * Notifies that starting video failed.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void videoStartFailed(CallInterface call, MobileError error) {
		if (videoStartListener != null) {
			// Video start and stop results report CallManager's current call, not this session.
			IKandyCall kandyCall = CallManager.getInstance().getCurrentCall();
			videoStartListener.onRequestFailed(kandyCall, error.getErrorCode(), error.getErrorMessage());
			videoStartListener = null;
		}
	}

	public void videoStartSucceed(CallInterface call) {
		if (videoStartListener != null) {
			IKandyCall kandyCall = CallManager.getInstance().getCurrentCall();
			videoStartListener.onRequestSucceeded(kandyCall);
			videoStartListener = null;
		}
	}

	/**
	 * Notifies that stopping video failed.
	 * 
	 * @param call
	 *            Returns the current call
	 */
	public void videoStopFailed(CallInterface call, MobileError error) {
		if (videoStopListener != null) {
			IKandyCall kandyCall = CallManager.getInstance().getCurrentCall();
			videoStopListener.onRequestFailed(kandyCall, error.getErrorCode(), error.getErrorMessage());
			videoStopListener = null;
		}
	}

	public void videoStopSucceed(CallInterface call) {
		if (videoStopListener != null) {
			IKandyCall kandyCall = CallManager.getInstance().getCurrentCall();
			videoStopListener.onRequestSucceeded(kandyCall);
			videoStopListener = null;
		}

	}

	/**
	 * Report back the state of receiving video on the call.
	 * 
	 * @return TRUE if receiving video otherwise FALSE
	 */
	public boolean isReceivingVideo() {
		// Returns false rather than throwing when there is no interface or no media state yet.
		if (this.callInterface == null || this.callInterface.getMediaState() == null) {
			KandyLog.w(TAG, "isReceivingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
			return false;
		}
		return this.callInterface.getMediaState().remoteVideo;
	}

	/**
	 * Report back the state of sending video on the call.
	 * 
	 * @return TRUE if sending video otherwise FALSE
	 */
	public boolean isSendingVideo() {
		if (this.callInterface == null || this.callInterface.getMediaState() == null) {
			KandyLog.w(TAG, "isSendingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
			return false;
		}
		return this.callInterface.getMediaState().localVideo;
	}

	/**
	 * Report back if the call can receive video.
	 * 
	 * @return TRUE if video is possible otherwise FALSE
	 */
	public boolean canReceiveVideo() {
		// There is no null guard here: the session must have a call interface.
		return this.callInterface.canReceiveVideo();
	}

	/**
	 * Report back if the other participant holds the call.
	 * 
	 * @return TRUE if on hold otherwise FALSE
	 */
	public boolean isOtherParticipantOnHold() {
		// Double hold counts as held here and also in isOnHold().
		return CallState.Type.REMOTELY_HELD.equals(this.callInterface.getCallState().getType())
				|| CallState.Type.ON_DOUBLE_HOLD.equals(this.callInterface.getCallState().getType());
	}

	/**
	 * Report back if the call on hold.
	 * 
	 * @return TRUE if on hold otherwise FALSE
	 */
	public boolean isOnHold() {
		return CallState.Type.ON_HOLD.equals(this.callInterface.getCallState().getType())
				|| CallState.Type.ON_DOUBLE_HOLD.equals(this.callInterface.getCallState().getType());
	}

	/**
	 * Plays a DTMF tone through the call.
	 * 
	 * @param toneDigit
	 *            being sent
	 */
	public void sendDTMF(char toneDigit) {
		KandyLog.d(TAG, "sendDTMF: tone: " + toneDigit);
		this.callInterface.sendDTMF(toneDigit);
	}

	/**
	 * Set local view for the call.
	 * 
	 * @param localVideoView
	 */
	@Override
	public void setLocalVideoView(KandyView localVideoView) {
		// super stores the view first so that a later accept() or establish() can push it. It is
		// also pushed immediately when an interface exists.
		super.setLocalVideoView(localVideoView);
		if (this.callInterface != null) {
			this.callInterface.setLocalVideoView(localVideoView);
		}
	}

	/**
	 * Set remote view for the call.
	 * 
	 * @param remoteVideoView
	 */
	@Override
	public void setRemoteVideoView(KandyView remoteVideoView) {
		super.setRemoteVideoView(remoteVideoView);
		if (this.callInterface != null) {
			this.callInterface.setRemoteVideoView(remoteVideoView);
		}
	}

	/**
	 * This is getter of the current camera that is in use for the call
	 * 
	 * @return Camera {@link KandyCameraInfo} that in use
	 */
	public KandyCameraInfo getCameraForVideo() {

		// Position 1 maps to the front camera. Both 0 and any other value map to the back camera.
		int cameraDevicePosition = (this.callInterface.getMediaState().captureDevicePosition);
		if (cameraDevicePosition == 0) {
			return KandyCameraInfo.FACING_BACK;
		} else if (cameraDevicePosition == 1) {
			return KandyCameraInfo.FACING_FRONT;
		} else {
			return KandyCameraInfo.FACING_BACK;
		}
	}

	/**
	 * Switches the call to the given camera.
	 * 
	 * @param cameraInfo
	 *            new camera info
	 */
	public void switchCamera(KandyCameraInfo cameraInfo) {
		KandyLog.d(TAG, "switchCamera: camera: " + cameraInfo);
		if (this.callInterface != null) {
			try {
				// A MobileException is only logged, so the caller gets no sign that the switch
				// failed. A null cameraInfo throws NullPointerException.
				this.callInterface.switchCameraToPosition(cameraInfo.toValue());
			} catch (MobileException e) {
				KandyLog.e(TAG, "switchCamera:  " + e.getLocalizedMessage(), e);
			}
		}
	}

	public void switchCamera(CallInterface.ImageSource connectedCamera) {
		KandyLog.d(TAG, "switchCamera: imageSource: " + connectedCamera);
		if (this.callInterface != null) {
			try {
				this.callInterface.switchCameraToPosition(connectedCamera);
			} catch (MobileException e) {
				KandyLog.e(TAG, "switchCamera:  " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Report back the mute state of the call.
	 * 
	 * @return TRUE on mute otherwise FALSE
	 */
	public boolean isMute() {

		return this.callInterface.isMute();
	}

	/**
	 * Logs audio route changes.
	 * 
	 */
	@Override
	public void audioRouteChanged(AudioDevice audioDevice, MobileError mobileErr) {
		KandyLog.d(TAG, "audioRouteChanged:  AudioDevice: " + audioDevice + " MobileError: " + mobileErr);
	}

	/**
	 * Logs changes of the available audio routes.
	 * 
	 */
	@Override
	public void availableAudioRoutesChanged(ArrayList<AudioDevice> devices) {
		KandyLog.d(TAG, "availableAudioRoutesChanged:  AudioDevice list: " + devices);
	}

	/**
	 * 
	 * method to get RTPStatistics.
	 * 
	 */
	public void getRTPStatistics(final KandyCallRTPStatisticsListener listener) {
		// Without a call interface nothing is requested, and the listener is never called.
		if (this.callInterface != null) {
			KandyLog.d(TAG,
					"getRTPStatistics: on thread: " + Thread.currentThread().getName() + " thread id: "
							+ Thread.currentThread().getId());

			RTPStatisticsHandler statisticsHandler = new RTPStatisticsHandler() {

				@Override
				public void onReportReceived(CallStatistic[] callStatistics) {
					KandyLog.d(
							TAG,
							"getRTPStatistics:onReportReceived: on thread: " + Thread.currentThread().getName()
									+ " thread id: " + Thread.currentThread().getId());

					// A null report is dropped without calling the listener.
					if (callStatistics == null) {
						KandyLog.w(TAG, "onReportReceived:  callStatistics is null");
						return;
					}
					final StringBuffer statistics = new StringBuffer();
					for (CallStatistic statistic : callStatistics) {
						statistics.append(statistic.toString());
					}

					// With a null listener the report is only logged, and rtpStatistics is not
					// created or updated.
					if (listener != null) {
						if (CallSession.this.rtpStatistics == null) {
							// The first report creates the aggregate; later reports are folded
							// into it with update().
							CallSession.this.rtpStatistics = CallStatistics.fromStatistics(callStatistics);
						} else {
							CallSession.this.rtpStatistics.update(callStatistics);
						}

						listener.onKandyCallRTPStatisticsReceived(CallSession.this.rtpStatistics);

						statistics.append("Avarage Call Latensy: "
								+ CallSession.this.rtpStatistics.getWeightedAverageLatency());
						statistics.append("Avarage Call Jitter: "
								+ CallSession.this.rtpStatistics.getWeightedAverageJitter());
					}

					KandyLog.d(TAG, "onReportReceived: statistics: " + statistics);
				}
			};

			this.callInterface.getRTPStatistics(statisticsHandler);
		} else {
			KandyLog.d(TAG, "getRTPStatistics: mSpidrCall is null");
		}
	}

	/**
	 * Media status changes are not handled here.
	 * 
	 */
	@Override
	public void mediaStatusChanged(CallInterface call, MediaState mediaState) {

	}

	@Override
	public IKandyCallStatistics getStatistics() {
		// Null until a report has been received through getRTPStatistics with a non-null listener.
		return this.rtpStatistics;
	}

	/**
	 * This method sends an analytics report for the given call delegate and
	 * action.
	 * 
	 * @param callDelegate
	 *            call delegate the report is created for
	 * @param action
	 *            ClientAction for the report
	 */
	public void sendAnalyticsReport(CallDelegate callDelegate, ClientAction action) {
		KandyLog.d(TAG, "prepareAndSendReportData:  ");
		AnalyticsReport report = AnalyticsReportFactory.createCallReport(callDelegate, action);

		// The outcome is only logged; send failures are never passed back to the caller.
		AnalyticsReporter.getInstance().sendAnalyticsReport(report, new KandyResponseListener() {

			@Override
			public void onRequestSucceded() {
				KandyLog.d(TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestSucceded:  ");
			}

			@Override
			public void onRequestFailed(int responseCode, String err) {
				KandyLog.w(TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestFailed:  error: " + err
						+ " responseCode: " + responseCode);
			}
		});
	}
}
