/*
 * Watches the device's cellular call state through TelephonyManager and forwards each change to a
 * Kandy call notification listener, tagged with the call recorded when listening began.
 * startListening registers for call-state events, seeds the last known state and stores the call;
 * stopListening unregisters and clears both. Callbacks report only transitions: a state equal to
 * the last one seen is logged but not forwarded. The listener passed to the constructor receives
 * every event for the life of this object.
 */
package com.ixroto.kandy.call.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;

public class GsmCallStateListener extends PhoneStateListener {

    private static final String TAG = GsmCallStateListener.class.getSimpleName();

    private TelephonyManager telephonyManager;
    private int callState;
    private KandyCallServiceNotificationListener listener;
    private IKandyCall currentCall;

    public GsmCallStateListener(Context context, KandyCallServiceNotificationListener listener) {
        this.listener = listener;
        telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    public void startListening(IKandyCall currentCall) {
        telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        // Seeding with the live state means an event matching the state at registration time is
        // not reported; starting while idle produces no disconnected event.
        callState = telephonyManager.getCallState();
        this.currentCall = currentCall;
    }

    public void stopListening() {
        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        currentCall = null;
        // 0 is the value of CALL_STATE_IDLE; startListening overwrites it with the live state
        // anyway.
        callState = 0;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                KandyLog.i(TAG, "GSM CALL STATE IDLE");
                // Example: OFFHOOK then IDLE fires onGSMCallDisconnected once; a second IDLE
                // callback fails this check and is dropped.
                if (callState != state) {
                    callState = state;
                    listener.onGSMCallDisconnected(currentCall, incomingNumber);
                }
                break;
            // RINGING is forwarded as an incoming GSM call, OFFHOOK as a connected one.
            case TelephonyManager.CALL_STATE_RINGING:
                KandyLog.i(TAG, "GSM CALL STATE RINGING");
                if (callState != state) {
                    callState = state;
                    listener.onGSMCallIncoming(currentCall, incomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                KandyLog.i(TAG, "GSM CALL STATE OFFHOOK");
                if (callState != state) {
                    callState = state;
                    listener.onGSMCallConnected(currentCall, incomingNumber);
                }
                break;
        }
    }
}
