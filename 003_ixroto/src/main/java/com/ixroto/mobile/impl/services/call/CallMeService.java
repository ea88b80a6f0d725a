/*
 * Runs calls for anonymous login. It keeps one active AnonymousCall, registers and unregisters by
 * sending broadcasts through the notification service binder, and passes call events to the
 * application listener stored in the base class through the shared thread dispatcher. The call
 * order matters. startRegistrationProcess may wait until notificationAndroidServiceBinded arrives.
 * createOutgoingCall needs setCallApplication to have run first. A call reaching ENDED, or an end
 * that fails, starts unregistration. Its result comes back through unregisterSucceeded or
 * unregisterFailed, which report the end outcome for the active call.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Context;

import com.a.a.o;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Globals;

public class CallMeService extends CallServiceBase {

    /**
     * Created lazily by getInstance, replaced by setInstance and cleared by reset. Creating it
     * runs the base constructor, which subscribes the message receivers.
     */
    private static CallMeService instance;
    /**
     * The call most recently made by createOutgoingCall. getCall and the unregistration callbacks
     * report on this call only.
     */
    private AnonymousCall activeCall;
    /**
     * Replaced each time createOutgoingCall runs. Each call gets its own forwarding listener.
     */
    private CallApplicationListener callListener;
    /**
     * Set when registration is requested before the binder exists.
     * notificationAndroidServiceBinded clears it, so the deferred broadcast goes out once.
     */
    private boolean awaitingNotificationService = false;

    private static final String TAG = "CallMeService";

    private CallMeService() {
    }

    /**
     * Not synchronized. The first call builds the instance, and through the base constructor
     * subscribes the receivers and fetches the dispatcher.
     */
    public static CallMeService getInstance() {
        if (instance == null) {
            instance = new CallMeService();
            LogManager.log(Constants.LogLevel.INFO, TAG, "Call Service initialized");
        }
        return instance;
    }

    /**
     * After setInstance, getInstance returns the given object. After reset, the next getInstance
     * builds a fresh instance and subscribes again.
     */
    public static void setInstance(CallMeService service) {
        instance = service;
    }

    public static void reset() {
        instance = null;
    }

    protected AnonymousCall getActiveCall() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Active Call returned for anonymous Call");
        return activeCall;
    }

    public void setActiveCall(AnonymousCall activeCall) {
        this.activeCall = activeCall;
    }

    /**
     * Ignores callId and always returns the active call. The result is null until
     * createOutgoingCall has succeeded once.
     */
    @Override
    public Call getCall(String callId) {
        return getActiveCall();
    }

    /**
     * getNotificationServiceBinder reads a static field, so it can be null now and set later. That
     * is why registration can be deferred instead of failing.
     */
    protected void startRegistrationProcess() {

        // anonymous login flow: registration is broadcast once the notification service binder is available

        if (getNotificationServiceBinder() == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Waiting for NotificationServiceBinder ...");
            // notificationAndroidServiceBinded picks this flag up and sends the registration then.
            awaitingNotificationService = true;
        } else {
            sendRegistrationBroadcast();
        }
    }

    @Override
    public void notificationAndroidServiceBinded() {
        // A bind event with no pending registration does nothing. The flag is cleared before
        // sending, so a second bind event cannot send the registration again.
        if (awaitingNotificationService) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "NotificationServiceBinder is started..");
            awaitingNotificationService = false;
            sendRegistrationBroadcast();
        }
    }

    protected void sendRegistrationBroadcast() {
        // Builds a two-level message: an inner object with eventType registerAnonym, nested under
        // the key notificationMessage. Its string form is broadcast. Both callers reach this only
        // once the binder is non-null.
        o notificationMessage = new o();
        o notificationJson = new o();
        notificationJson.a("eventType", "registerAnonym");
        notificationMessage.a("notificationMessage", notificationJson);
        getNotificationServiceBinder().sendBroadCastMessage(notificationMessage.toString());
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String terminatorAddress,
                                                    CallApplicationListener callApplication) throws MobileException {
        // The single-address form uses the terminator address as the originator as well.
        return createOutgoingCall(terminatorAddress, terminatorAddress, callApplication);
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String originatorAddress, String terminatorAddress,
                                                    CallApplicationListener callApplication) throws MobileException {
        // create anonymous call
        if (getCallApplicationInterface() == null) {
            // Unlike CallService, a missing application listener gives null rather than an
            // exception. The callApplication argument is neither checked nor stored. Events reach
            // the base-class listener through callListener instead.
            LogManager.log(Constants.LogLevel.ERROR, TAG, "CallServiceListener cannot be null");
            return null;
        }
        // The new AnonymousCall reports to this internal listener, which passes events on to the
        // application listener.
        callListener = createCallListener();
        AnonymousCall call = new AnonymousCall(originatorAddress, terminatorAddress, callListener);
        call.setCallerAddress(originatorAddress);
        call.setCalleeAddress(terminatorAddress);
        call.setVoiceEnabled(true);
        // The call joins the shared calls list and becomes active. A previous active call stays in
        // the list, but getCall no longer returns it.
        calls.add(call);
        activeCall = call;
        LogManager.log(Constants.LogLevel.TRACE, TAG, "created anonymous call for : {" + originatorAddress + "}{" + terminatorAddress + "}");

        return call;
    }

    /**
     * Called by the internal listener when a call reaches ENDED or its end fails. It sends an
     * unregisterAnonym message on a dispatcher task. The result is expected back through
     * unregisterSucceeded or unregisterFailed.
     */
    public void startUnregistrationProcess() {
        // launch unregistration job
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                o notificationMessage = new o();
                o notificationJson = new o();
                notificationJson.a("eventType", "unregisterAnonym");
                notificationMessage.a("notificationMessage", notificationJson);
                getNotificationServiceBinder().sendBroadCastMessage(notificationMessage.toString());
            }
        });

    }

    @Override
    public void unregisterSucceeded() {
        // The end of the call is reported as successful only here, after unregistration. The
        // listener's own endCallSucceeded does nothing.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().endCallSucceeded(getActiveCall());
            }
        });
    }

    @Override
    public void unregisterFailed() {
        // This one exception, code 4, supplies the message in the broadcast below and the
        // MobileError given to the application.
        final MobileException exception = new MobileException(
                4, "Unable to end call");

        // Asks for the binder to be renewed, with eventData unbind, and carries the error message.
        // It reads the same static binder that getNotificationServiceBinder returns.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                o notificationMessage = new o();
                o notificationJson = new o();
                notificationJson.a("eventType", "renewalServiceBinder");
                notificationJson.a("eventData", "unbind");
                notificationJson.a("errorMessage", exception.getMessage());
                notificationMessage.a("notificationMessage", notificationJson);
                NotificationEngine.notificationServiceBinder.sendBroadCastMessage(notificationMessage.toString());
            }
        });


        // Tells the application that ending the active call failed, wrapping the same exception.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().endCallFailed(getActiveCall(),
                        new MobileError(exception));
            }
        });
    }

    /**
     * Returns the application context held globally, not a context owned by this service.
     */
    public Context getContext() {
        return Globals.applicationContext;
    }

    /**
     * Read fresh on each call, so checks elsewhere see the binder once it has been bound.
     */
    public NotificationAndroidService.ServiceBinder getNotificationServiceBinder() {
        return NotificationEngine.notificationServiceBinder;
    }

    /**
     * Builds the adapter between an AnonymousCall and the application listener. Result callbacks
     * go through dispatchCallback. Status, progress, error and media events go through
     * dispatchNotification. Transfer, reject, join, incoming, ignore, accept and endCallSucceeded
     * events are left empty and are not passed on.
     */
    public CallApplicationListener createCallListener() {
        return new CallApplicationListener() {

            @Override
            public void callStatusChanged(final CallInterface call) {
                // On ENDED, unregistration starts before the status is passed on. The application
                // sees ENDED first and gets endCallSucceeded or endCallFailed later, from the
                // unregistration outcome.
                if (call.getCallState().getType() == CallState.Type.ENDED) {
                    startUnregistrationProcess();
                }
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().callStatusChanged(call);
                    }
                });
            }

            // These empty handlers drop the event. The application never hears about it from this
            // service.
            @Override
            public void transferCallSucceed(CallInterface call) {
            }

            @Override
            public void transferCallFailed(CallInterface call,
                                           MobileError error) {
            }

            @Override
            public void rejectCallSuccedded(IncomingCallInterface call) {
            }

            @Override
            public void rejectCallFailed(IncomingCallInterface call, MobileError mobileError) {
            }

            @Override
            public void muteCallSucceed(final CallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().muteCallSucceed(call);
                    }
                });

            }

            @Override
            public void muteCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().muteCallFailed(call, error);
                    }
                });
            }

            @Override
            public void joinSucceeded(final CallInterface call) {
            }

            @Override
            public void joinFailed(final CallInterface call, final MobileError error) {
            }

            @Override
            public void incomingCall(IncomingCallInterface call) {
            }

            @Override
            public void ignoreSucceed(IncomingCallInterface call) {
            }

            @Override
            public void ignoreFailed(IncomingCallInterface call, MobileError mobileError) {
            }

            @Override
            public void holdCallSucceed(final CallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().holdCallSucceed(call);
                    }
                });

            }

            @Override
            public void holdCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().holdCallFailed(call, error);
                    }
                });
            }

            @Override
            public void establishCallSucceeded(final OutgoingCallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().establishCallSucceeded(call);
                    }
                });
            }

            @Override
            public void establishCallFailed(final OutgoingCallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().establishCallFailed(call, error);
                    }
                });
            }

            @Override
            public void errorReceived(final MobileError error) {
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().errorReceived(error);
                    }
                });
            }

            @Override
            public void errorReceived(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().errorReceived(call, error);
                    }
                });
            }

            // Left empty on purpose. Success is reported by unregisterSucceeded once
            // unregistration completes.
            @Override
            public void endCallSucceeded(CallInterface call) {
            }

            // The failure is passed on at once, and unregistration is still started. A later
            // unregisterFailed can therefore report an end failure for the active call a second
            // time.
            @Override
            public void endCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().endCallFailed(call, error);
                    }
                });

                startUnregistrationProcess();
            }

            @Override
            public void acceptCallSucceed(IncomingCallInterface call) {
            }

            @Override
            public void acceptCallFailed(IncomingCallInterface call, MobileError mobileError) {
            }

            @Override
            public void videoStartSucceed(final CallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().videoStartSucceed(call);
                    }
                });


            }

            @Override
            public void videoStartFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().videoStartFailed(call, error);
                    }
                });
            }

            @Override
            public void videoStopSucceed(final CallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().videoStopSucceed(call);
                    }
                });
            }

            @Override
            public void videoStopFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().videoStopFailed(call, error);
                    }
                });
            }

            @Override
            public void notifyCallProgressChange(final CallInterface call) {
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().notifyCallProgressChange(call);
                    }
                });
            }

            @Override
            public void unMuteCallSucceed(final CallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unMuteCallSucceed(call);
                    }
                });
            }

            @Override
            public void unMuteCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unMuteCallFailed(call, error);
                    }
                });
            }

            @Override
            public void unHoldCallSucceed(final CallInterface call) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unHoldCallSucceed(call);
                    }
                });
            }

            @Override
            public void unHoldCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unHoldCallFailed(call, error);
                    }
                });
            }

            // Media changes are identified by call id rather than by a call object, and are passed
            // on through the notification channel.
            @Override
            public void mediaStatusChanged(final MediaState state, final String callID) {
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().mediaStatusChanged(state, callID);
                    }
                });
            }
        };
    }
}
