package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyMediaState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;

/**
 * Because this extends the GSM listener, implementers also receive cellular connect, disconnect
 * and incoming events, such as those sent by GSMCallPhoneStateListener.
 */
public interface KandyCallServiceNotificationListener extends KandyGSMCallServiceNotificationListener {

	/**
	 * The Single callback that notifies about incoming call.
	 * 
	 * @param call
	 *            The notification object
	 */
	public void onIncomingCall(IKandyIncomingCall call);
	
	/**
	 * The Single callback that notifies about missed call.
	 *
	 * @param kandyMissedCallMessage
	 *            The notification object
	 */
	public void onMissedCall(KandyMissedCallMessage kandyMissedCallMessage);
	
	/**
	 * The Single callback that notifies about waiting voice mail call.
	 *
	 * @param kandyWaitingVoiceMailCall
	 *            The notification object
	 */
	public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage kandyWaitingVoiceMailCall);	

	/**
	 * The Single callback that notifies that the call's state has changed. <br>
	 * Use this callback to monitor the call's state during the call's duration.
	 * 
	 * @param state
	 *            The current call's state
	 * @param call
	 *            The call which the state has changed
	 */
	public void onCallStateChanged(KandyCallState state, IKandyCall call);

	/**
	 * The Single callback that notifies that the call's video state has changed.
	 * 
	 * @param call
	 *            The call object which the notification is involved in
	 * @param isSending
	 *            Sending status of video.
	 * @param isReceiving
	 *            Receiving status of video.
	 */
	public void onVideoStateChanged(IKandyCall call, boolean isSending, boolean isReceiving);
	
	/**
	 * Notifies a change in the call's media state; see KandyMediaState.
	 */
	public void onMediaStateChanged(IKandyCall call, KandyMediaState mediaState);
}
