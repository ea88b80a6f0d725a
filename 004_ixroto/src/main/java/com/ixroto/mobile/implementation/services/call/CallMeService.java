/*
 * Singleton call service for anonymous calls, which it pairs with a registration handshake over
 * the notification binder held in Globals. startRegistrationProcess sends a "registerAnonym"
 * broadcast at once if the binder exists; otherwise it sets a flag, and
 * notificationAndroidServiceBinded sends the broadcast later. Each outgoing AnonymousCall gets a
 * fresh listener from createCallListener. That listener forwards most events to the application
 * interface, but turns a failed end or an ENDED status into an "unregisterAnonym" broadcast.
 * unregisterSucceeded and unregisterFailed then report the final end result for activeCall, the
 * single call this service tracks.
 */
package com.ixroto.mobile.implementation.services.call;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.MediaState;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.notificationmanager.NotificationAndroidService;
import com.ixroto.mobile.implementation.utilities.Globals;

public class CallMeService extends CallServiceBase {

    /**
     * Created on the first getInstance call and then shared by every caller; nothing ever resets
     * it to null.
     */
    private static CallMeService instance = null;

    private static final String TAG = "CallMeService";

    /**
     * Overwritten by each createOutgoingCall, so it holds only the listener of the most recent
     * call. The listener reads getCallApplicationInterface() at event time rather than keeping a
     * copy.
     */
    private CallApplicationListener callListener;

    /**
     * The one call that getCall returns for any id and that the unregister results are reported
     * against. It is null until createOutgoingCall or setActiveCall assigns it, and a new call
     * replaces the previous one.
     */
    private AnonymousCall activeCall;

    /**
     * True only while a registration request is waiting for the binder.
     * notificationAndroidServiceBinded clears it before sending, so a bind with no pending request
     * sends nothing and a second bind does not send twice.
     */
    private boolean awaitingNotificationService = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private CallMeService(){

    }

    public static CallMeService getInstance() {
        // The instance is created lazily with no locking; the first caller builds it and every
        // later call returns the same object.
        if(instance == null) {

            instance = new CallMeService();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized call me service instance");
        }
        return instance;
    }

    protected AnonymousCall getActiveCall(){
        LogManager.log(Constants.LogLevel.INFO, TAG, "Active Call returned for anonymous Call" );
        return this.activeCall;
    }

    public void setActiveCall(AnonymousCall call){
        this.activeCall = call;
    }

    /**
     * callID is ignored. Every lookup resolves to activeCall, which is null if no call has been
     * created yet.
     */
    @Override
    protected Call getCall(final String callID) {
        return getActiveCall();
    }

    protected void startRegistrationProcess(){
        // If the binder is not bound yet, the request is deferred through the flag instead of
        // failing; the broadcast goes out when the bind callback arrives.
        if(getNotificationServiceBinder() == null){
            LogManager.log(Constants.LogLevel.INFO, TAG, "Waiting for NotificationServiceBinder ...");
            awaitingNotificationService = true;
        } else {
            sendRegistrationBroadcast();
        }
    }

    /**
     * Called when the notification binder becomes available; it acts only if
     * startRegistrationProcess left a request pending.
     */
    @Override
    public void notificationAndroidServiceBinded() {
        if(awaitingNotificationService){
            LogManager.log(Constants.LogLevel.INFO, TAG, "NotificationServiceBinder is started..");
            awaitingNotificationService = false;
            sendRegistrationBroadcast();
        }
    }

    /**
     * Sends the JSON text {"notificationMessage":{"eventType":"registerAnonym"}}. The binder must
     * be non-null here, which both callers ensure: startRegistrationProcess checks it, and the
     * bind callback runs once it exists.
     */
    protected void sendRegistrationBroadcast(){
        JsonObject message = new JsonObject();
        JsonObject notificationMessage = new JsonObject();
        notificationMessage.addProperty("eventType",  "registerAnonym");
        message.add("notificationMessage", notificationMessage);

        getNotificationServiceBinder().sendBroadCastMessage(message.toString());
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(final String theTerminatorAddress) {
        // The single-address form uses the same value for both ends. For example,
        // createOutgoingCall("x") becomes createOutgoingCall("x", "x").
        return createOutgoingCall(theTerminatorAddress, theTerminatorAddress);
    }
    @Override
    public OutgoingCallInterface createOutgoingCall(final String originatorAddress,
                                                    final String terminatorAddress)
    {
        // Returns null instead of throwing when no application interface is set, so callers must
        // check the result. Nothing is added to calls in that case.
        if(getCallApplicationInterface() == null){
            LogManager.log(Constants.LogLevel.ERROR, TAG, "CallServiceListener cannot be null");
            return null;
        }

        AnonymousCall call = new AnonymousCall(originatorAddress, terminatorAddress);

        // Each call gets its own listener. This listener, not the application interface, is
        // attached to the call, so end-of-call events first pass through the unregistration logic
        // below.
        callListener = createCallListener();
        call.setCallApplicationInterface(callListener);

        // Here the caller is the originator and the callee is the terminator, the opposite of the
        // assignment in CallService.
        call.setCallerAddress(originatorAddress);
        call.setCalleeAddress(terminatorAddress);


        call.setVoiceEnabled(true);
        // The call joins the base class's calls list and becomes activeCall, displacing any
        // earlier anonymous call as the target of getCall and of the unregister reports.
        calls.add(call);
        activeCall = call;

        LogManager.log(Constants.LogLevel.TRACE, TAG, "created anonymous call for : {" + originatorAddress +"}{" + terminatorAddress + "}");
        return call;

    }

    /**
     * Mirrors the registration message with eventType "unregisterAnonym". It uses the binder
     * directly, so it relies on the binder already being bound when a call ends or fails to end.
     */
    public void startUnregistrationProcess(){
        JsonObject message = new JsonObject();
        JsonObject notificationMessage = new JsonObject();
        notificationMessage.addProperty("eventType",  "unregisterAnonym");
        message.add("notificationMessage", notificationMessage);

        getNotificationServiceBinder().sendBroadCastMessage(message.toString());
    }

    @Override
    public void unregisterSucceeded(){
        // Reports success for activeCall rather than for a call passed in. An exception thrown by
        // the application is logged and not rethrown.
        try {
            getCallApplicationInterface().endCallSucceeded(activeCall);
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
        }
    }

    @Override
    public void unregisterFailed(){
        // The end failure is wrapped as a MobileError with code 4 and a fixed message.
        MobileException mobileException = new MobileException(4, "Unable to end call");

        /* Make sure that all the instances of the Renewal Service are terminated. */
        getContext().unbindService(Globals.generalRenewalServiceConnection);

        // The unbind above sits outside the try, so only exceptions from the application callback
        // are caught and logged here.
        try {
            getCallApplicationInterface().endCallFailed(activeCall, new MobileError(mobileException));
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
        }

    }

    /**
     * Both getters read static Globals fields, so they return null until those globals are set
     * elsewhere.
     */
    public Context getContext(){
        return Globals.applicationContext;
    }

    public NotificationAndroidService.ServiceBinder getNotificationServiceBinder(){
        return Globals.notificationServiceBinder;
    }


    /**
     * Builds a listener that passes most events unchanged to the current application interface.
     * Each of those calls is wrapped so that an application exception is logged and does not
     * propagate back into the call. Four methods differ: endCallSucceeded does nothing,
     * endCallFailed and an ENDED status start unregistration, and mediaStatusChanged forwards with
     * no try.
     */
    public CallApplicationListener createCallListener(){
        CallApplicationListener callListener = new CallApplicationListener()
        {
            @Override
            public void videoStopSucceed(CallInterface call)
            {

                try
                {
                    getCallApplicationInterface().videoStopSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void videoStopFailed(CallInterface call, MobileError error)
            {
                try
                {
                    getCallApplicationInterface().videoStopFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void videoStartSucceed(CallInterface call)
            {

                try
                {
                    getCallApplicationInterface().videoStartSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void videoStartFailed(CallInterface call, MobileError error)
            {
                try
                {
                    getCallApplicationInterface().videoStartFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void unMuteCallSucceed(CallInterface call)
            {
                try
                {
                    getCallApplicationInterface().unMuteCallSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void unMuteCallFailed(CallInterface call, MobileError error)
            {
                try
                {
                    getCallApplicationInterface().unMuteCallFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void unHoldCallSucceed(CallInterface call)
            {
                try
                {
                    getCallApplicationInterface().unHoldCallSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void unHoldCallFailed(CallInterface call, MobileError error)
            {
                try
                {
                    getCallApplicationInterface().unHoldCallFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void transferCallSucceed(CallInterface call)
            {
                try
                {
                    getCallApplicationInterface().transferCallSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void transferCallFailed(CallInterface call, MobileError error)
            {
                try
                {
                    getCallApplicationInterface().transferCallFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            // Unlike the other events, ringing carries no call object; it is forwarded as-is.
            @Override
            public void ringing()
            {

                try
                {
                    getCallApplicationInterface().ringing();
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface)
            {

                try
                {
                    getCallApplicationInterface().rejectCallSuccedded(incomingCallInterface);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void rejectCallFailed(IncomingCallInterface call, MobileError error)
            {
                try
                {
                    getCallApplicationInterface().rejectCallFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void notifyCallProgressChange(CallInterface call)
            {

                try
                {
                    getCallApplicationInterface().notifyCallProgressChange(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void muteCallSucceed(CallInterface call)
            {

                try
                {
                    getCallApplicationInterface().muteCallSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void muteCallFailed(CallInterface call, MobileError error)
            {
                try
                {
                    getCallApplicationInterface().muteCallFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void joinSucceeded(CallInterface call)
            {
                try
                {
                    getCallApplicationInterface().joinSucceeded(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void joinFailed(CallInterface call, MobileError error)
            {
                try
                {
                    getCallApplicationInterface().joinFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void incomingCall(IncomingCallInterface incomingCallInterface)
            {

                try
                {
                    getCallApplicationInterface().incomingCall(incomingCallInterface);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void ignoreSucceed(IncomingCallInterface call)
            {

                try
                {
                    getCallApplicationInterface().ignoreSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void ignoreFailed(IncomingCallInterface call, MobileError error)
            {

                try
                {
                    getCallApplicationInterface().ignoreFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void holdCallSucceed(CallInterface call)
            {

                try
                {
                    getCallApplicationInterface().holdCallSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void holdCallFailed(CallInterface call, MobileError error)
            {

                try
                {
                    getCallApplicationInterface().holdCallFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void establishCallSucceeded(OutgoingCallInterface call)
            {
                try
                {
                    getCallApplicationInterface().establishCallSucceeded(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void establishCallFailed(OutgoingCallInterface outgoingCallInterface,
                                            MobileError error)
            {
                try
                {
                    getCallApplicationInterface().establishCallFailed(outgoingCallInterface, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            // There are two errorReceived overloads, one without a call and one with a call; each
            // forwards to the matching application method.
            @Override
            public void errorReceived(MobileError error)
            {

                try
                {
                    getCallApplicationInterface().errorReceived(error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void errorReceived(CallInterface call, MobileError error)
            {

                try
                {
                    getCallApplicationInterface().errorReceived(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            // This is intentionally left empty. The application's endCallSucceeded is instead
            // issued from unregisterSucceeded, after the unregister round trip.
            @Override
            public void endCallSucceeded(CallInterface call)
            {
            }

            @Override
            public void endCallFailed(CallInterface call, MobileError error)
            {
                // A failed end still triggers unregistration; the application then hears the
                // outcome through unregisterSucceeded or unregisterFailed.
                startUnregistrationProcess();
            }

            @Override
            public void callStatusChanged(CallStates callStatus, final String theCallId)
            {
                // Only ENDED is handled. Every other state is dropped and not forwarded to the
                // application.
                if(callStatus == CallStates.ENDED){
                    startUnregistrationProcess();
                }
            }

            @Override
            public void acceptCallSucceed(IncomingCallInterface call)
            {

                try
                {
                    getCallApplicationInterface().acceptCallSucceed(call);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void acceptCallFailed(IncomingCallInterface call, MobileError error)
            {

                try
                {
                    getCallApplicationInterface().acceptCallFailed(call, error);
                }
                catch (Exception e)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
                }
            }

            @Override
            public void mediaStatusChanged(MediaState mediaState, final String theCallId)
            {
                // This call is not wrapped in try/catch, so an exception from the application, or
                // a null application interface, propagates to whoever delivered the media event.
                getCallApplicationInterface().mediaStatusChanged(mediaState, theCallId);
            }
        };
        return callListener;
    }
}
