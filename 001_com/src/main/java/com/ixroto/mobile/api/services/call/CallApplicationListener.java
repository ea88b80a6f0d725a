/*
 * Defines the callbacks an application implements to learn about calls; CallServiceInterface
 * receives it through setCallApplication and in each createOutgoingCall. Most call operations
 * report back through a pair of methods: a success method taking the call, and a Failed method
 * that adds a MobileError. Because the matching CallInterface methods return void, the application
 * learns the outcome only when one of these callbacks arrives.
 */
package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.AudioDevice;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

public interface CallApplicationListener {
    void incomingCall(IncomingCallInterface call);

    void callStatusChanged(CallInterface call, CallState status);

    void mediaStatusChanged(CallInterface call, MediaState status);

    /**
     * This overload reports an error tied to a specific call, while the one below carries only the
     * error, with no call attached.
     */
    void errorReceived(CallInterface call, MobileError error);

    void errorReceived(MobileError error);

    void establishCallSucceeded(OutgoingCallInterface call);

    void establishCallFailed(OutgoingCallInterface call, MobileError error);

    void acceptCallSucceed(IncomingCallInterface call);

    void acceptCallFailed(IncomingCallInterface call, MobileError error);

    void rejectCallSuccedded(IncomingCallInterface call);

    void rejectCallFailed(IncomingCallInterface call, MobileError error);

    void ignoreSucceed(IncomingCallInterface call);

    void ignoreFailed(IncomingCallInterface call, MobileError error);

    void videoStopSucceed(CallInterface call);

    void videoStopFailed(CallInterface call, MobileError error);

    void videoStartSucceed(CallInterface call);

    void videoStartFailed(CallInterface call, MobileError error);

    void muteCallSucceed(CallInterface call);

    void muteCallFailed(CallInterface call, MobileError error);

    void unMuteCallSucceed(CallInterface call);

    void unMuteCallFailed(CallInterface call, MobileError error);

    void holdCallSucceed(CallInterface call);

    void holdCallFailed(CallInterface call, MobileError error);

    void transferCallSucceed(CallInterface call);

    void transferCallFailed(CallInterface call, MobileError error);

    void unHoldCallSucceed(CallInterface call);

    void unHoldCallFailed(CallInterface call, MobileError error);

    void joinSucceeded(CallInterface call);

    void joinFailed(CallInterface call, MobileError error);

    void endCallSucceeded(CallInterface call);

    void endCallFailed(CallInterface call, MobileError error);

    void notifyCallProgressChange(CallInterface call);

    /**
     * The error arrives together with the device, so the outcome of a route change comes through
     * this single method rather than a success and failure pair.
     */
    void audioRouteChanged(AudioDevice audioDevice, MobileError error);

    void availableAudioRoutesChanged(ArrayList<AudioDevice> availableAudioRoutes);
}
