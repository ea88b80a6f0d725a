package com.ixroto.kandy.calls;

import com.ixroto.kandy.analytics.AnalyticsReport;
import com.ixroto.kandy.analytics.AnalyticsReportFactory;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.impl.CallDelegate;
import com.ixroto.kandy.call.types.CallService2;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Class which receives call notifications and dispatches them to the registered listeners
 *
 * @hide
 */
public abstract class CallNotificationDispatcher implements
    KandyCallServiceNotificationListener, CallService2 {

    /** LOG TAG */
    protected static final String LOG_TAG = CallNotificationDispatcher.class.getSimpleName();
    /** hold the listeners */
    protected Set<KandyCallServiceNotificationListener> listeners;
    /** call delegate */
    protected CallDelegate currentCall = null;

    /**
     * Add a listener which will receive the callbacks
     */
    public void addNotificationListener(KandyCallServiceNotificationListener listener) {
        // The set is created on the first add. Until then every notify method below does nothing.
        if (listeners == null) {
            listeners = new HashSet<KandyCallServiceNotificationListener>();
        }
        // A HashSet keeps one copy of a listener, so adding it twice still notifies it once.
        // Notification order is not defined.
        listeners.add(listener);
    }

    /**
     * Remove listener if exists
     *
     * @param listener listener to remove
     */
    public void removeNotificationListener(KandyCallServiceNotificationListener listener) {
        // Removing a listener that was never added, or removing one before any add, does nothing.
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Notify the listeners of the incoming call
     *
     * @param call Incoming call object
     */
    public void onIncomingCall(IKandyIncomingCall call) {
        // The analytics report goes out before any listener is told of the call, and only when
        // analytics is enabled in global settings. It is built from currentCall, not from the call
        // argument.
        if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()){
            // send report
            prepareAndSendReportData(currentCall, AnalyticsReport.ClientAction.SPIDR_INCOMING_CALL);
        }
        // A listener that adds or removes listeners from inside this callback changes the HashSet
        // during iteration, which throws ConcurrentModificationException. The same holds for every
        // notify method here.
        if (listeners != null) {
            // notify all listeners
            for (KandyCallServiceNotificationListener listener : listeners) {
                listener.onIncomingCall(call);
            }
        }
    }

    /**
     * Notify the listeners of a missed call
     *
     * @param call holding missed call object
     */
    public void onMissedCall(KandyMissedCallMessage call) {
        if (listeners != null) {
            // notify listeners
            for (KandyCallServiceNotificationListener listener : listeners) {
                listener.onMissedCall(call);
            }
        }
    }

    @Override
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage event) {
        if (listeners != null) {
            // notify listeners
            for (KandyCallServiceNotificationListener listener : listeners) {
                listener.onWaitingVoiceMailCall(event);
            }
        }
    }

    /**
     * Notification of the new {@link KandyCallState}
     *
     * @param callState new call state
     * @param call      managed call
     */
    @Override
    public void onCallStateChanged(KandyCallState callState, IKandyCall call) {
        if (listeners != null) {
            // notify all listeners
            for (KandyCallServiceNotificationListener listener : listeners) {
                listener.onCallStateChanged(callState, call);
            }
        }
    }

    @Override
    public void onVideoStateChanged(IKandyCall call, boolean hasRemoteVideo, boolean hasLocalVideo) {
        if (listeners != null) {
            // notify all listeners
            for (KandyCallServiceNotificationListener listener : listeners) {
                // Both video flags are passed through unchanged.
                listener.onVideoStateChanged(call, hasRemoteVideo, hasLocalVideo);
            }
        }
    }

    @Override
    public void onGSMCallIncoming(IKandyCall call, String callingUser) {
        if (listeners != null) {
            // notify listeners
            for (KandyCallServiceNotificationListener listener : listeners) {
                listener.onGSMCallIncoming(call, callingUser);
            }
        }
    }

    @Override
    public void onGSMCallConnected(IKandyCall call, String callingUser) {
        if (listeners != null) {
            // notify listeners
            for (KandyCallServiceNotificationListener listener : listeners) {
                listener.onGSMCallConnected(call, callingUser);
            }
        }
    }

    @Override
    public void onGSMCallDisconnected(IKandyCall call, String callingUser) {
        if (listeners != null) {
            // notify listeners
            for (KandyCallServiceNotificationListener listener : listeners) {
                listener.onGSMCallDisconnected(call, callingUser);
            }
        }
    }

    /**
     * Get the current call
     *
     * @return current call
     */
    public IKandyCall getCurrentCall() {
        // Returns null while currentCall has not been set.
        return currentCall;
    }

    /**
     * Create the call report (using the specified call and action) and send it
     *
     * @param call        call delegate
     * @param clientAction action
     */
    protected void prepareAndSendReportData(CallDelegate call, AnalyticsReport.ClientAction clientAction) {
        // The outcome of sending is only logged. Neither the caller nor any listener learns
        // whether the report failed.
        KandyLog.d(LOG_TAG, "prepareAndSendReportData:  ");

        // create report and send it
        AnalyticsReport report = AnalyticsReportFactory.createCallReport(call, clientAction);
        AnalyticsReporter.getInstance().sendAnalyticsReport(report, new KandyResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                // failure
                KandyLog.w(LOG_TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestFailed:  error: " + err
                    + " responseCode: " + responseCode);
            }

            @Override
            public void onRequestSucceded() {
                // success
                KandyLog.d(LOG_TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestSucceded:  ");
            }
        });
    }
}
