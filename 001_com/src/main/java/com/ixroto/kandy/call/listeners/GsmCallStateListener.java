/*
 * Watches the phone's cellular call state through TelephonyManager and turns each change into one
 * callback on the notification listener. Each callback passes along the Kandy call given to
 * startListening. startListening registers the listener and records the current state;
 * stopListening unregisters it and clears the call. In between, onCallStateChanged forwards only
 * transitions and uses lastState to drop repeated reports of the same state.
 */
package com.ixroto.kandy.call.listeners;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyGSMCallServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;

public class GsmCallStateListener extends PhoneStateListener {
    private static final String logTag = GsmCallStateListener.class.getSimpleName();

    private TelephonyManager telephonyManager;
    private IKandyCall call;
    private KandyGSMCallServiceNotificationListener gsmListener;
    /**
     * Last state already reported. startListening fills it from the live state and stopListening
     * resets it to idle.
     */
    private int lastState;

    public GsmCallStateListener(Context context, KandyGSMCallServiceNotificationListener listener) {
        this.gsmListener = listener;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void startListening(IKandyCall call) {
        KandyLog.d(logTag, "startToListenState:  ");
        telephonyManager.listen(this, LISTEN_CALL_STATE);
        lastState = telephonyManager.getCallState();
        this.call = call;
    }

    public void stopListening() {
        KandyLog.d(logTag, "stopToListenState:  ");
        telephonyManager.listen(this, LISTEN_NONE);
        call = null;
        lastState = TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Example: with lastState OFFHOOK, an IDLE report fires onGSMCallDisconnected and stores IDLE;
     * a second IDLE report then fires nothing. State values outside the three cases fall to
     * default and are ignored.
     */
    public void onCallStateChanged(int state, String incomingNumber) {

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                KandyLog.i(logTag, "GSM CALL STATE IDLE: onGSMCallDisconnected");
                if (lastState != state) {
                    lastState = state;
                    // With a null listener lastState still advances, so the transition is used up
                    // without any callback.
                    if(gsmListener != null) {
                        gsmListener.onGSMCallDisconnected(call, incomingNumber);
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                KandyLog.i(logTag, "GSM CALL STATE OFFHOOK: onGSMCallConnected");
                if (lastState != state) {
                    lastState = state;
                    if(gsmListener != null) {
                        gsmListener.onGSMCallConnected(call, incomingNumber);
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                KandyLog.i(logTag, "GSM CALL STATE RINGING: onGSMCallIncoming");
                if (lastState != state) {
                    lastState = state;
                    if(gsmListener != null) {
                        gsmListener.onGSMCallIncoming(call, incomingNumber);
                    }
                }
                break;
            default:
                break;
        }
    }
}
