/*
 * Presents the call API as a lazily created singleton that keeps no call state of its own. Every
 * operation looks up the call module through KandyCore at the moment it runs, forwards its
 * arguments and returns whatever that module returns. isInCall is derived from getCalls rather
 * than asked of the module directly, so both answers rest on the same list.
 */
package com.ixroto.kandy.calls2;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

public class CallService2 implements IKandyCallService {

    private static final String TAG = CallService2.class.getSimpleName();

    private static CallService2 instance = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances; once set, the same
     * object is returned for the life of the process.
     */
    public static synchronized CallService2 getInstance() {
        if (instance == null) {
            instance = new CallService2();
        }

        return instance;
    }

    /**
     * Private, so instances come only from getInstance, and this debug line marks the first time
     * the service is requested.
     */
    private CallService2() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    @Override
    public void registerNotificationListener(KandyCallServiceNotificationListener listener) {
        // Listeners are stored by the call module, not in this class; registering here and
        // removing through unregisterNotificationListener both reach that same module.
        KandyCore.getInstance().getModules().getCallModule().addListener(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyCallServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getCallModule().removeListener(listener);
    }

    @Override
    public IKandyOutgoingCall createVoipCall(
            KandyRecord caller, KandyRecord callee,
            KandyOutgingVoipCallOptions outgingVoipCallOption) {
        // The outgoing call object comes straight from the module; caller, callee and options are
        // not checked here, so nulls reach makeVoipCall as given.
        return KandyCore.getInstance().getModules().getCallModule().makeVoipCall(caller, callee, outgingVoipCallOption);
    }

    @Override
    public IKandyOutgoingCall createPSTNCall(
            KandyRecord caller,
            String callee,
            KandyOutgoingPSTNCallOptions outgingPSTNCallOption) {
        // Unlike the VoIP variant, the callee here is a plain number string rather than a
        // KandyRecord.
        return KandyCore.getInstance().getModules().getCallModule().makePstnCall(caller, callee, outgingPSTNCallOption);
    }

    @Override
    public IKandyOutgoingCall createSIPTrunkCall(
            KandyRecord caller, KandyRecord callee) {
        return KandyCore.getInstance().getModules().getCallModule().makeCall(caller, callee);
    }

    @Override
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation) {
        KandyCore.getInstance().getModules().getCallModule().setVideoImageOrientation(orientation);
    }

    public boolean isInCall() {
        // getCalls is evaluated twice, so the module list is fetched again for the emptiness test.
        // A null list counts as not in a call, and so does an empty one; only a list with at least
        // one call gives true.
        return getCalls() != null && !getCalls().isEmpty();
    }

    @Override
    public List<IKandyCall> getCalls() {
        return KandyCore.getInstance().getModules().getCallModule().getCalls();
    }

    @Override
    public boolean isInGSMCall() {
        return KandyCore.getInstance().getModules().getCallModule().isConnected();
    }

    @Override
    public void associateDID(String DID, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getCallModule().holdCall(DID, listener);
    }

    @Override
    public void disassociateDID(String DID, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getCallModule().resumeCall(DID, listener);
    }

    @Override
    public KandyCallSettings getSettings() {
        // Settings are read from the module on each call, so changes made there show up without
        // refreshing this service.
        return KandyCore.getInstance().getModules().getCallModule().getCallSettings();
    }
}
