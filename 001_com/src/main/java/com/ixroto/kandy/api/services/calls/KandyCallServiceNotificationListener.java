package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;

/**
 * This interface provides notification regarding incoming calls, call state changes and etc.
 */
public interface KandyCallServiceNotificationListener  extends KandyGSMCallServiceNotificationListener{
    /**
     * This method is called by Kandy mobile SDK when an incoming call has been received.
     * The application should now inform the user that there is a new pending HTTP request.
     * 
     * @param incomingCall - the incoming call object - {@link IKandyIncomingCall}
     */
	public void onIncomingCall(IKandyIncomingCall incomingCall);

    /**
     * This method is called by Kandy mobile SDK when there is an incoming missed call.
     * The application should now inform the user that there is a new pending HTTP request.
     *
     * @param missedCallMessage - the incoming call object - {@link KandyMissedCallMessage}
     */
    public void onMissedCall(KandyMissedCallMessage missedCallMessage);

    /**
     * This method is called by Kandy mobile SDK when there is an incoming waiting voice
     * mail message call. The application should now inform the user that there is a
     * new pending HTTP request.
     *
     * @param waitingVoiceMailMessage - the incoming waiting voice mail message object - {@link KandyWaitingVoiceMailMessage}
     */
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage waitingVoiceMailMessage);

    /**
     * This method is called by Kandy mobile SDK when a call state has changed
     * to any of the states specified in {@link KandyCallState}.
     * 
     * @param callState - the new call state  - {@link KandyCallState}
     * @param call - current call object  - {@link IKandyCall}
     */
	public void onCallStateChanged(KandyCallState callState, IKandyCall call);

	/**
	 * This method is called by Kandy mobile SDK when video stream state has
	 * changed.
	 * 
     * @param call - current call object - {@link IKandyCall}
	 * @param isSending - is this call is sending
	 * @param isReceiving - is this call is receiving
	 */
	public void onVideoStateChanged(IKandyCall call, boolean isSending, boolean isReceiving);
}
