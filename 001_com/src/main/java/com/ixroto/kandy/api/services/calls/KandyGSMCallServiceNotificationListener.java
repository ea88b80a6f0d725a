package com.ixroto.kandy.api.services.calls;

/**
 * Callbacks for a GSM call that arrives during Kandy calling. The IKandyCall passed in represents
 * the GSM call, and its hold and resume methods are the ones meant for use. phoneNumber is the
 * number on the other side.
 */
public interface KandyGSMCallServiceNotificationListener {
    /*
     * This method is called by Kandy when When a GSM incoming call has arrived, and the user selected to put the call a hold.
     * New IKandyCall object is created.
     * The IKandyCall is a representation of the GSM call that is now on hold.
     * It will not receive makeNotification of the GSM call hanging up.
     * The user can only put the call on holding or resume it - using the IKandyCall object methods.
     * To get make notified with when the GSM call is in progress or ongoing the SDK developer,
     * need to register to the makeNotification of the TelephonyManager
     * @param call - {@link IKandyCall}
     * @param phoneNumber - is the phone number on the other side
     */
    public void onGSMCallIncoming(IKandyCall call, String phoneNumber);

    /*
    * This method is called by Kandy when when the user's gsm call is in progress or has resumed.
    * The call can be resume or put on hold by the IKandyCall object methods.
    * The call status will match the GSM call status.
    *
    * @param call - {@link IKandyCall}
    * @param phoneNumber - is the phone number on the other side
    */
    public void onGSMCallConnected(IKandyCall call, String phoneNumber);

    /**
     * This method is called by Kandy when the GSM call is disconnected. Either the user initiated this disconnection
     * or the caller on the other side has released the call
     * @param call - {@link IKandyCall}
     * @param phoneNumber - is the phone number on the other side
     */
    public void onGSMCallDisconnected(IKandyCall call, String phoneNumber);
}
