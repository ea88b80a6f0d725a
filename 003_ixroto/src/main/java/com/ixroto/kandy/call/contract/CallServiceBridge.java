/*
 * Declares the call-service operations behind the SDK: registering notification listeners,
 * starting VoIP, PSTN or generic calls that each return an outgoing call handle, and a set of
 * queries and requests. The SDP lookup reports asynchronously through an SdpResponseListener, and
 * call requests report through a KandyResponseListener, so their outcomes never come back as
 * return values.
 */
package com.ixroto.kandy.call.contract;

import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.call.listener.SdpResponseListener;

public interface CallServiceBridge {

    // notify listeners logic

    public void addNotificationListener(KandyCallServiceNotificationListener listener);

    public void removeNotificationListener(KandyCallServiceNotificationListener listener);

    // start call

    public IKandyOutgoingCall startVoipCall(KandyRecord voipRecord,
                                                   KandyRecord callerRecord,
                                                   KandyOutgingVoipCallOptions options);

    /**
     * A PSTN call takes the subscriber's record plus a raw phone number string, unlike the VoIP
     * start, which takes two records.
     */
    public IKandyOutgoingCall startPstnCall(KandyRecord susbriberRecord,
                                                   String pstnPhoneNumber,
                                                   KandyOutgoingPSTNCallOptions options);

    public IKandyOutgoingCall startCall(KandyRecord callerRecord,
                                               final KandyRecord dialedNumber);

    // misc

    /**
     * Sets the orientation of a video picture you send to your peer.
     *
     * @param type the KandyVideoCallImageOrientation type.
     */
    public void setVideoOrientation(final KandyVideoCallImageOrientation type);

    /**
     * The answer comes through the listener's onSdpReceived; SdpResponseParser feeds such a
     * listener from a JSON reply with use_sdp and sdp fields.
     */
    public void requestSdp(String sdp, SdpResponseListener sdpResponseListener);

    public boolean isVideoSupported();

    public boolean isAudioSupported();

    public void sendCallRequest(String phoneOrSubscriberUri, KandyResponseListener listener);

    /**
     * Takes a subscriber URI only, while sendCallRequest accepts either a phone number or a
     * subscriber URI.
     */
    public void cancelCallRequest(String subscriberUri, KandyResponseListener listener);

    public KandyCallSettings getCallSettings();

}
