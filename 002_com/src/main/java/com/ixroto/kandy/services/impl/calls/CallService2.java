/*
 * Gives callers one lazily created call service. Each of its methods looks up the call module
 * through the core at call time and passes its arguments to it unchanged. Listener registration,
 * creation of outgoing VoIP, PSTN and record-to-record calls, video orientation, settings and the
 * current call list all go through that one module. The only state this class keeps is its own
 * instance.
 */
package com.ixroto.kandy.services.impl.calls;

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

public final class CallService2 implements IKandyCallService {

    /**
     * Singleton instance
     */
    private static CallService2 instance = null;

    /**
     * Private constructor
     */
    private CallService2() {
        KandyLog.d("KandyCallService", "initialize KandyCallService");
    }

    /**
     * @return <code>CallService2</code> singleton instance.
     */
    public synchronized static CallService2 getInstance() {
        // Synchronizing on the class makes the null check and the creation a single step, so
        // concurrent first calls still yield one instance.
        if (instance == null) {
            instance = new CallService2();
        }
        return instance;
    }

	@Override
    public final void registerNotificationListener(KandyCallServiceNotificationListener listener) {
        // Listeners added here are stored by the call module, not by this class.
        KandyCore.getInstance().getModules().getCallModule().addListener(listener);
    }

	@Override
    public final void unregisterNotificationListener(KandyCallServiceNotificationListener listener) {
        KandyCore.getInstance().getModules().getCallModule().removeListener(listener);
    }

	@Override
    public final IKandyOutgoingCall createVoipCall(KandyRecord fromRecord, KandyRecord toRecord, KandyOutgingVoipCallOptions callOptions) {
        // The outgoing call object comes straight from the module, and this class adds no checks
        // on the records or options.
        return KandyCore.getInstance().getModules().getCallModule().makeVoipCall(fromRecord, toRecord, callOptions);
    }

	@Override
    public final IKandyOutgoingCall createPSTNCall(KandyRecord fromRecord, String toNumber, KandyOutgoingPSTNCallOptions callOptions) {
        // The PSTN variant takes the destination as a plain number string instead of a record.
        return KandyCore.getInstance().getModules().getCallModule().makePstnCall(fromRecord, toNumber, callOptions);
    }

	@Override
    public final IKandyOutgoingCall createSIPTrunkCall(KandyRecord fromRecord, KandyRecord toRecord) {
        return KandyCore.getInstance().getModules().getCallModule().makeCall(fromRecord, toRecord);
    }

	@Override
    public final void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation) {
        // The orientation value goes to the module unchanged, with no range or null check here.
        KandyCore.getInstance().getModules().getCallModule().setVideoImageOrientation(orientation);
    }

	@Override
    public final boolean isInGSMCall() {
        return KandyCore.getInstance().getModules().getCallModule().isConnected();
    }

	@Override
    public final void associateDID(String emergencyNumber, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getCallModule().holdCall(emergencyNumber, listener);
    }

	@Override
    public final void disassociateDID(String emergencyNumber, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getCallModule().resumeCall(emergencyNumber, listener);
    }

	@Override
    public final KandyCallSettings getSettings() {
        // Settings are fetched from the module on every call, not cached here.
        return KandyCore.getInstance().getModules().getCallModule().getCallSettings();
    }

	@Override
    public final List<IKandyCall> getCalls() {
        // This method adds no filtering of its own and returns whatever list the module gives.
        return KandyCore.getInstance().getModules().getCallModule().getCalls();
    }
}
