/*
 * Holds the state shared by the call services: the active call list, a blacklist of call ids, the
 * application listener and an AudioRouteManager. The manager is created when a call is added and
 * dropped when the last call is removed. Construction creates and subscribes a call message
 * receiver and an application message receiver and takes the shared CallServiceThreadDispatcher.
 * Subclasses supply call creation and the handling of unregistration outcomes and binder
 * availability. Audio route queries return null while no manager exists, and setActiveAudioRoute
 * reports error 16 to the application listener instead.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Intent;
import android.content.res.Configuration;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ImmutableList;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.impl.services.call.receivers.ApplicationMessageReceiver;
import com.ixroto.mobile.impl.services.call.receivers.ApplicationMessageReceiverFactory;
import com.ixroto.mobile.impl.services.call.receivers.CallMessageReceiver;
import com.ixroto.mobile.impl.services.call.receivers.CallMessageReceiverFactory;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.List;

public abstract class CallServiceBase implements CallServiceInterface {

    private static final String TAG = "CallServiceBase";

    protected CallMessageReceiver callMessageReceiver;
    protected ApplicationMessageReceiver appMessageReceiver;
    /**
     * Calls currently tracked. addCall keeps it free of duplicates as judged by equals.
     */
    private List<Call> activeCallList;
    /**
     * Call ids marked as blacklisted. addBlacklist keeps each id at most once.
     */
    private List<String> blackListCalls;

    private CallApplicationListener callApplicationInterface;
    /**
     * Null whenever no call has been added since the list was last emptied. addCall creates it and
     * removeCall discards it.
     */
    private AudioRouteManager audioRouteManager = null;

    protected CallServiceThreadDispatcher threadDispatcher;

    /**
     * Each construction, including a new subclass instance after reset, creates and subscribes new
     * receivers through the factories.
     */
    public CallServiceBase() {
        this.activeCallList = new ArrayList<>();
        this.blackListCalls = new ArrayList<>();
        this.callMessageReceiver = CallMessageReceiverFactory.createCallMessageReceiver("spidr_call");
        this.callMessageReceiver.subscribe();
        this.appMessageReceiver = ApplicationMessageReceiverFactory.createApplicationMessageReceiver("application");
        this.appMessageReceiver.subscribe();
        this.threadDispatcher = CallServiceThreadDispatcher.getInstance();
    }

    @Override
    public void setCallApplication(CallApplicationListener callApplicationListener) throws MobileException {
        // A null listener is rejected with code 4011, and the previously set listener is kept.
        if (callApplicationListener == null) {
            throw new MobileException(4011, "Call Application Listener can not be null");
        }

        callApplicationInterface = callApplicationListener;
        LogManager.log(Constants.LogLevel.TRACE, TAG, "setCallApplicationInterface done");
    }

    @Override
    public abstract OutgoingCallInterface createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication) throws MobileException;
    @Override
    public abstract OutgoingCallInterface createOutgoingCall(String originatorAddress, String terminatorAddress, CallApplicationListener callApplication) throws MobileException;
    public abstract void unregisterSucceeded();
    public abstract void unregisterFailed();
    public abstract void notificationAndroidServiceBinded();


    @Override
    public void rotateCameraOrientationToPosition(final ScreenOrientation orientation) {
        CallServiceThreadDispatcher.getInstance().dispatchTask(new Runnable() {
            @Override
            public void run() {
                int angle;
                // The enum ordinal is turned into degrees, so ordinal 2 gives 180.
                int degrees = 90 * orientation.ordinal();

                // Portrait-default devices need the angle mirrored and shifted
                if(Utils.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    // On portrait-default devices the angle is 270 minus degrees. Ordinal 0 gives
                    // 270, ordinal 1 gives 180 and ordinal 3 gives 0. On other devices ordinal 1
                    // stays at 90.
                    angle = (270 + -degrees) % 360;
                } else {
                    angle = degrees;
                }

                // The computed angle is sent app-wide as the DEGREE extra of an
                // org.webrtc.ROTATE_RECEIVER broadcast.
                Intent intent = new Intent();
                intent.setAction("org.webrtc.ROTATE_RECEIVER");
                intent.putExtra("DEGREE", angle);
                Globals.applicationContext.sendBroadcast(intent);
            }
        });
    }

    @Override
    public ArrayList<AudioDevice> getAvailableAudioRoutes() {
        // Returns null rather than an empty list while no call is active, because the manager is
        // then absent.
        return audioRouteManager != null ? audioRouteManager.getAvailableAudioRoutes() : null;
    }

    @Override
    public AudioDevice getActiveAudioRoute() {
        return audioRouteManager != null ? audioRouteManager.getCurrentAudioDevice() : null;
    }

    @Override
    public void setActiveAudioRoute(AudioDevice audioDevice) {
        if (audioRouteManager != null) {
            audioRouteManager.setActiveAudioRoute(audioDevice);
        } else {
            // With no manager, the request is answered through the listener with a placeholder
            // Unknown device and error code 16.
            getCallApplicationInterface().audioRouteChanged(new AudioDevice("Unknown", "Unknown", "Unknown"), new MobileError(16, "AudioRouteManager is not available!"));
        }
    }

    public CallApplicationListener getCallApplicationInterface() {
        return callApplicationInterface;
    }

     /**
      * Returns the first call whose non-null id equals callId. Calls without an id are skipped,
      * and a null callId matches none of them.
      */
     public Call getCall(String callId) {
        for (Call activeCall : this.activeCallList) {
            if (activeCall.getCallId() != null && activeCall.getCallId().equals(callId)) {
                return activeCall;
            }
        }

        return null;
    }

    public boolean addCall(Call call) {
        // A call already in the list is not added twice, and false is returned.
        if (this.activeCallList.contains(call)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call already added to the list");
            return false;
        }
        // The first call added creates the audio route manager, so audio routes become available.
        if (audioRouteManager == null) {
            audioRouteManager = new AudioRouteManager();
        }

        this.activeCallList.add(call);
        return true;
    }

    protected boolean removeCall(Call call) {
        if (this.activeCallList.remove(call)) {
            // Removing the last call stops the manager's listeners and discards it, so audio route
            // queries return null again.
            if (activeCallList.isEmpty() && audioRouteManager != null) {
                audioRouteManager.stopListeners();
                audioRouteManager = null;
            }
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call removed from the call list : " + call.getCallId());
            return true;
        } else {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Can not remove call from the call list as there is no call related : " + call.getCallId());
            return false;
        }
    }

    public ImmutableList getActiveCalls() {
        // Callers get the list wrapped in an ImmutableList rather than the field itself.
        return new ImmutableList(this.activeCallList);
    }

    public void addBlacklist(String callID) {
        // Duplicate ids are ignored, so each blacklisted id is stored once.
        if (isBlackListed(callID)) {
            return;
        }
        this.blackListCalls.add(callID);
    }

    public boolean isBlackListed(String callID) {
        return this.blackListCalls.contains(callID);
    }

    public void removeFromBlacklist(String callID) {
        // Removes the id if present; an unknown id leaves the list unchanged.
        this.blackListCalls.remove(callID);
    }

}
