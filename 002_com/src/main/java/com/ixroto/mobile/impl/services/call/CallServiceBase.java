package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CallServiceBase class. This class is used for base implementation of Call
 *services offered in the Consumer SDK.
 *
 */

public abstract class CallServiceBase implements CallServiceInterface {

    private static final String TAG = "CallServiceBase";
    private CallApplicationListener callApplicationInterface = null;
    private List<Call> activeCallList = new ArrayList<Call>();

    private AudioRouteManager audioRouteManager = null;

    protected CallMessageReceiver callMessageReceiver;
    protected ApplicationMessageReceiver appMessageReceiver;

    private List<String> blackListCalls = new ArrayList<String>();
    protected CallServiceThreadDispatcher threadDispatcher;

    /**
     * Each new subclass instance subscribes to the "registration", "spidr_call" and "application"
     * topics, and takes the shared dispatcher.
     */
    public CallServiceBase() {

        // Anonymous ArrayList subclass filled by an instance initializer.
        ArrayList<String> topics = new ArrayList<String>(){{
            add("registration");
            add("spidr_call");
        }};
        callMessageReceiver = CallMessageReceiverFactory.createCallMessageReceiver(topics);
        callMessageReceiver.subscribe();


        //subscribe to application topic
        appMessageReceiver = ApplicationMessageReceiverFactory.createApplicationMessageReceiver("application");
        appMessageReceiver.subscribe();

        threadDispatcher = CallServiceThreadDispatcher.getInstance();

    }

    abstract public void unregisterSucceeded();

    abstract public void unregisterFailed();

    abstract public void notificationAndroidServiceBinded();

    @Override
    public void setCallApplication(CallApplicationListener listener)
            throws MobileException {
        // A null listener is rejected with code 4011, and the previous listener is kept.
        if (listener == null) {
            throw new MobileException(
                    4011,
                    "Call Application Listener can not be null");
        }

        callApplicationInterface = listener;
        LogManager.log(Constants.LogLevel.TRACE, TAG,
                "setCallApplicationInterface done");
    }

    @Override
    public void rotateCameraOrientationToPosition(final ScreenOrientation screenOrientation) {

        CallServiceThreadDispatcher.getInstance().dispatchTask(new Runnable() {

            @Override
            public void run() {
                // Degrees come from the enum position: ordinal 0 gives 90, 1 gives 180, 2 gives
                // 270, 3 gives 360. Reordering ScreenOrientation changes the angle.
                Utils.setManualCameraOrientation((screenOrientation.ordinal() + 1) * 90);
            }
        });

    }

    /**
     * @return CallApplicationInterface which must have been previously set
     * {@link #setCallApplication(CallApplicationListener)}
     */
    public CallApplicationListener getCallApplicationInterface() {
        // Null until setCallApplication has succeeded.
        return callApplicationInterface;
    }

    @Override
    public ArrayList<AudioDevice> getAvailableAudioRoutes() {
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
            getCallApplicationInterface().audioRouteChanged(new AudioDevice("Unknown", "Unknown", "Unknown"), new MobileError(16, "AudioRouteManager is not available!"));
        }
    }

    /**
     * @return Call from active call list from the Service with the specific call
     * id. Returns NULL if the call is not in Service list.
     */
    public Call getCall(String callId) {
        // Linear search in insertion order. Calls with a null id are skipped, and a null callId
        // never matches.
        Iterator<Call> i = activeCallList.iterator();
        Call tmpCall = null;
        // Check if call exists
        while (i.hasNext()) {
            tmpCall = i.next();

            if (tmpCall.getCallId() != null
                    && tmpCall.getCallId().equals(callId)) {
                return tmpCall;
            }
        }

        return null;
    }

    /**
     * Adds the call in to active call list tracked by the service
     *
     * @param call
     */

    public boolean addCall(Call call) {
        // Duplicates are found with Call.equals. A duplicate leaves the list unchanged and returns
        // false.
        if (activeCallList.contains(call)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "Call already added to the list");
            return false;
        }

        if (audioRouteManager == null) {
            audioRouteManager = new AudioRouteManager();
        }

        activeCallList.add(call);

        return true;
    }

    /**
     * Removes the call in to active call list tracked by the service
     *
     * @param call
     *            Call to be removed
     * @return true if success, false otherwise
     */
    protected boolean removeCall(Call call) {

        // List.remove drops only the first element equal to call.
        if (activeCallList.remove(call)) {
            // Removing the last call stops the audio route listeners and drops the manager.
            if (activeCallList.isEmpty() && audioRouteManager != null) {
                audioRouteManager.stopListeners();
                audioRouteManager = null;
            }
            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "Call removed from the call list : " + call.getCallId());
            return true;
        } else {
            LogManager.log(Constants.LogLevel.TRACE, TAG,
                    "Can not remove call from the call list as there is no call related : "
                            + call.getCallId());
            return false;

        }

    }

    /**
     * Get list of active calls
     *
     * @return List of active calls on the Service
     */
    @Override
    public ImmutableList getActiveCalls() {
        // A new wrapper is made on every call.
        return new ImmutableList(activeCallList);
    }


    /* Blacklist Handling */

    /**
     * Add call id to black list.
     *
     */
    public void addBlacklist(String callId) {

        // Each id is stored at most once, so the single remove in removeFromBlacklist clears it
        // fully.
        if (!isBlackListed(callId)) {
            blackListCalls.add(callId);
        }
    }

    /**
     * Check if call id is already added on the black list.
     */

    public boolean isBlackListed(String callId) {
        return blackListCalls.contains(callId);
    }

    /**
     * Remove from black list.
     */

    public void removeFromBlacklist(String callId) {
        blackListCalls.remove(callId);
    }


}
