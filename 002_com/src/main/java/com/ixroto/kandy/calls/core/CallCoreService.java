/*
 * Base for the call service; it hands call notifications on to registered listeners and keeps the
 * list of live calls. Each KandyCallServiceNotificationListener callback it receives is forwarded
 * unchanged to every listener in the set, and an incoming call is first reported for analytics.
 * Subclasses register calls with addCall and drop them with removeCall, and getCall both looks
 * calls up and keeps duplicates out of addCall.
 */
package com.ixroto.kandy.calls.core;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyMediaState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.calls.api.CallManager;
import com.ixroto.kandy.core.services.calls.core.CallWrapper;
import com.ixroto.kandy.util.analytics.ClientAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CallCoreService implements KandyCallServiceNotificationListener, CallManager {

    /**
     * Created lazily by the first addListener and null before that, which is why every dispatch
     * checks it; as a HashSet it ignores a second add of an equal listener and notifies in no
     * fixed order.
     */
    protected Set<KandyCallServiceNotificationListener> listeners;

    // List of current all active calls include outgoing , incoming and connected calls
    private ArrayList<IKandyCall> calls = null;

    @Override
    public final void addListener(KandyCallServiceNotificationListener listener) {
        if (listeners == null) {
            listeners = new HashSet<KandyCallServiceNotificationListener>();
        }
        listeners.add(listener);
    }

    @Override
    public final void removeListener(KandyCallServiceNotificationListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * The cast means any incoming call passed here must be a CallWrapper, or a ClassCastException
     * is thrown before any listener hears of it.
     */
    @Override
    public void onIncomingCall(IKandyIncomingCall incomingCall) {

        ((CallWrapper)incomingCall).reportEvent(ClientAction.INCOMING_CALL);

        if (listeners != null) {
            // A listener must not add or remove listeners from inside a callback, since the set's
            // iterator is fail-fast and such a change can throw ConcurrentModificationException
            // mid-dispatch.
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onIncomingCall(incomingCall);
            }
        }
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage missedCallMessage) {
        if (listeners != null) {
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onMissedCall(missedCallMessage);
            }
        }
    }

    @Override
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage waitingVoiceMailMessage) {
        if (listeners != null) {
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onWaitingVoiceMailCall(waitingVoiceMailMessage);
            }
        }
    }

    @Override
    public void onCallStateChanged(KandyCallState kandyCallState, IKandyCall pkIKandyCall) {
        if (listeners != null) {
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onCallStateChanged(kandyCallState, pkIKandyCall);
            }
        }
    }

    @Override
    public void onVideoStateChanged(IKandyCall pkIKandyCall, boolean localVideoState, boolean remoteVideoState) {
        if (listeners != null) {
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onVideoStateChanged(pkIKandyCall, localVideoState, remoteVideoState);
            }
        }
    }

    @Override
    public void onMediaStateChanged(IKandyCall call, KandyMediaState state){
        if (listeners != null) {
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onMediaStateChanged(call, state);
            }
        }
    }

    @Override
    public void onGSMCallIncoming(IKandyCall pkIKandyCall, String remoteParty) {
        if (listeners != null) {
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onGSMCallIncoming(pkIKandyCall, remoteParty);
            }
        }
    }

    @Override
    public void onGSMCallConnected(IKandyCall pkIKandyCall, String remoteParty) {
        if (listeners != null) {
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onGSMCallConnected(pkIKandyCall, remoteParty);
            }
        }
    }

    @Override
    public void onGSMCallDisconnected(IKandyCall pkIKandyCall, String remoteParty) {
        if (listeners != null) {
            for (KandyCallServiceNotificationListener listener:listeners) {
                listener.onGSMCallDisconnected(pkIKandyCall, remoteParty);
            }
        }
    }



    /**
     * Lazily creates the list, then adds the call only when getCall finds no call for the callee's
     * user name, so a second call to the same party is silently dropped; the expected miss still
     * logs getCall's NOT found error.
     */
    public final void addCall (CallWrapper newCall) {
        KandyLog.d("KandyBaseCallCoreService", "addNewCall:  " + newCall);


        if (calls == null) {
            calls = new ArrayList<IKandyCall>();
        }

        // adding the call only if not exists
        if (getCall(newCall.getCallee().getUserName()) == null) {
            calls.add(newCall);
        }
    }


    /**
     * Removes by equals and only the first match; a null call is logged and ignored, and a call
     * that was never added is a no-op.
     */
    public final void removeCall(CallWrapper call) {
        KandyLog.d("KandyBaseCallCoreService", "removeCall: call: " + call);

        if (call == null) {
            KandyLog.e("KandyBaseCallCoreService", "removeCall:  try to remove NULL call, Ignore");
            return;
        }

        if (calls != null) {
            calls.remove(call);
        }
    }

    /**
     * Returns the internal list itself, or null before the first addCall, so callers must
     * null-check it, and any change they make alters the tracked calls.
     */
    @Override
    public final List<IKandyCall> getCalls() {
        return calls;
    }


    /**
     * Normalizes remoteParty once, then returns the first call whose hasSameRemoteRecord accepts
     * that value, or null when none does or no call was ever added.
     */
    @Override
    public final IKandyCall getCall(String remoteParty) {

        if (calls != null) {
            remoteParty = KandyRecord.normalize(remoteParty);
            for (IKandyCall call : calls) {
                if (call.hasSameRemoteRecord(remoteParty)) {
                    KandyLog.d("KandyBaseCallCoreService", "getCall: remoteParty: " + remoteParty  + " call found : " + call);
                    return call;
                }
            }
        }

        KandyLog.e("KandyBaseCallCoreService", "getCall: remoteParty: " + remoteParty  + " call NOT found ");
        return null;
    }


    /**
     * Method responsible to extract call id according to the format used by Spidr.
     * The id is the text between the first '(' and the first ':'.
     * @param callId the raw call id
     * @return the extracted id, or the given callId if nothing could be extracted
     */
    public static String extractCallId(String callId) {
        // For example, "abc(12345:xyz" yields "12345", and without '(' the start becomes 0, so
        // "12345:xyz" also yields "12345". Without ':', or with ':' before '(', substring throws
        // StringIndexOutOfBoundsException, and a null callId throws NullPointerException.
        String parsedId = callId.substring(callId.indexOf('(') + 1, callId.indexOf(':'));
        // An empty cut, as for "(:x", falls back to returning the raw callId with a warning.
        if ( !TextUtils.isEmpty(parsedId) ) {
            return parsedId;
        }

        KandyLog.w("KandyBaseCallCoreService", "extractCallId: failed to parse spidr call id - callId: " + callId );
        return callId;
    }
}
