package com.ixroto.kandy.api.services.calls;

/**
 * Kandy incoming audio/video call
 */
public interface IKandyIncomingCall extends IKandyCall {
    /**
     * Accept the call when incoming call notification is received via
     * {@link KandyCallServiceNotificationListener#onIncomingCall(IKandyIncomingCall)} method.
     *
     * @param withVideo if set to true a video call is started
     * @param listener  to get notified when the request succeeded or failed
     */
    void accept(boolean withVideo, KandyCallResponseListener listener);

    /**
     * Ignore the call. Can be called when
     * an incoming call notification is received via
     * {@link KandyCallServiceNotificationListener#onIncomingCall(IKandyIncomingCall)} method.
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void ignore(KandyCallResponseListener listener);

    /**
     * Reject the call.
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void reject(KandyCallResponseListener listener);


}
