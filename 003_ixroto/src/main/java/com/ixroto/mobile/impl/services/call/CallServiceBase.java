/*
 * Shared base for both call services. It holds the list of calls and the application listener.
 * Building it subscribes a call receiver and an application receiver and fetches the dispatcher
 * singleton. Subclasses provide outgoing-call creation and the reactions to unregistration and
 * binding. The base provides lookup by id, removal, relaying errors to the application and
 * broadcasting camera rotation.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Intent;
import android.content.res.Configuration;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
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

    /**
     * Created from the topic names spidr_call and application, and subscribed in the constructor.
     */
    protected CallMessageReceiver callMessageReceiver;
    protected ApplicationMessageReceiver appMessageReceiver;

    protected CallServiceThreadDispatcher threadDispatcher;

    /**
     * getActiveCalls and getCalls return this list itself, so callers and subclasses all work on
     * the same live list.
     */
    protected List<Call> calls;
    /**
     * Null until setCallApplication succeeds. handleError checks for null, and
     * CallMeService.createOutgoingCall returns null when it is missing.
     */
    private CallApplicationListener callApplicationInterface;
    private static final String TAG = "CallServiceBase";

    public CallServiceBase() {
        calls = new ArrayList<Call>();
        callMessageReceiver = CallMessageReceiverFactory.createCallMessageReceiver("spidr_call");
        callMessageReceiver.subscribe();
        appMessageReceiver = ApplicationMessageReceiverFactory.createApplicationMessageReceiver("application");
        appMessageReceiver.subscribe();
        threadDispatcher = CallServiceThreadDispatcher.getInstance();
    }

    @Override
    public abstract OutgoingCallInterface createOutgoingCall(String terminatorAddress,
                                                             CallApplicationListener callApplicationInterface) throws MobileException;

    @Override
    public abstract OutgoingCallInterface createOutgoingCall(String originatorAddress,
                                                             String terminatorAddress, CallApplicationListener callApplicationInterface) throws MobileException;

    public abstract void unregisterSucceeded();

    public abstract void unregisterFailed();

    public abstract void notificationAndroidServiceBinded();

    @Override
    public void setCallApplication(CallApplicationListener callApplicationInterface)
            throws MobileException {
        // A null listener throws code 11 and leaves the current one in place. A non-null listener
        // replaces any earlier one.
        if (callApplicationInterface == null) {
            throw new MobileException(11,
                    "Call Application Listener can not be null");
        } else {
            this.callApplicationInterface = callApplicationInterface;
            LogManager.log(Constants.LogLevel.TRACE, TAG, "setCallApplicationInterface done");
        }
    }

    /**
     * Turns the exception into a MobileError with the same code and its localized message,
     * delivered through the notification channel. With no listener set, the error is only logged
     * as a warning.
     */
    public void handleError(final MobileException exception) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleError");
        if (callApplicationInterface != null) {
            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    callApplicationInterface.errorReceived(new MobileError(exception.getErrorCode(),
                            exception.getLocalizedMessage()));
                }
            });
        } else {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "cannot handle error as call application interface is null : " + exception.toString());
        }
    }

    @Override
    public void rotateCameraOrientationToPosition(final ScreenOrientation orientation) {
        // The angle is worked out and broadcast on a dispatcher task, not on the caller's thread.
        CallServiceThreadDispatcher.getInstance().dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Each ordinal step adds a quarter turn. Ordinal 1 gives 90.
                int degree = orientation.ordinal() * 90;
                if ( Utils.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    // Devices whose default orientation is portrait use a mirrored angle offset by
                    // 270. Ordinal 1 gives (270 - 90) % 360 = 180, and ordinal 0 gives 270.
                    degree = (270 - degree) % 360;
                }
                Intent intent = new Intent();
                // The angle goes out through the application context as the DEGREE extra on the
                // org.webrtc.ROTATE_RECEIVER action.
                intent.setAction("org.webrtc.ROTATE_RECEIVER");
                intent.putExtra("DEGREE", degree);
                Globals.applicationContext.sendBroadcast(intent);
            }
        });
    }

    public CallApplicationListener getCallApplicationInterface() {
        return callApplicationInterface;
    }

    public Call getCall(String callId) {
        // Linear search that returns the first match. Calls with a null id are skipped, and a null
        // callId matches nothing because equals(null) is false.
        for (Call call : calls) {
            if (call.getCallId() != null && call.getCallId().equals(callId)) {
                return call;
            }
        }
        return null;
    }

    protected boolean removeCall(Call call) {
        // Removal relies on Call.equals. The returned flag only says whether the call was found,
        // and both outcomes are just logged.
        boolean isActiveCallRemoved = calls.remove(call);
        if (isActiveCallRemoved) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call removed from the call list : " + call.getCallId());
        } else {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Can not remove call from the call list as there is no call related : " + call.getCallId());
        }
        return isActiveCallRemoved;
    }

    /**
     * Both getters return the same list object, not a copy or a filtered view.
     */
    public List<Call> getActiveCalls() {
        return calls;
    }

    public List<Call> getCalls() {
        return calls;
    }
}
