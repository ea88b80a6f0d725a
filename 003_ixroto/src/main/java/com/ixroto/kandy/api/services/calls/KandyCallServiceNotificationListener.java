package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;

/**
 * @brief Interface for notifications from the call service
 */
public interface KandyCallServiceNotificationListener {
    /**
     * Called when an incoming call has been received.
     * The call can be accepted, ignored or rejected.
     *
     * @param call - the new incoming call instance.
     * @see IKandyCall
     * @see IKandyIncomingCall
     */
    public void onIncomingCall(IKandyIncomingCall call);

    /**
     * Called when a missed call has been received.
     *
     * @param missedCallMessage - the missed call message.
     * @see KandyMissedCallMessage
     */
    public void onMissedCall(KandyMissedCallMessage missedCallMessage);

    /**
     * Called when a waiting voice mail notification has been received.
     *
     * @param message - the waiting voice mail message instance.
     * @see KandyWaitingVoiceMailMessage
     */
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage message);

    /**
     * Called when a call state has changed
     *
     * @param callState - the new call state.
     * @param call      - the call instance.
     */
    public void onCallStateChanged(KandyCallState callState, IKandyCall call);

    /**
     * Called when a video state has changed.
     *
     * @param call         the call whose video state changed
     * @param isSending    to indicate sending state change
     * @param isReceiving  to indicate receiving state change
     */
    public void onVideoStateChanged(IKandyCall call, boolean isSending, boolean isReceiving);

    /*
     * GSM Call notification Listener
     */

    /**
     * Called when a GSM call is incoming
     *
     * @param call - The call instance.
     */
    public void onGSMCallIncoming(IKandyCall call);

    /**
     * Called when a GSM call was connected.
     *
     * @param call - The call instance.
     */
    public void onGSMCallConnected(IKandyCall call);

    /**
     * Called when a GSM call was disconnected.
     *
     * @param call - The call instance.
     */
    public void onGSMCallDisconnected(IKandyCall call);
}
