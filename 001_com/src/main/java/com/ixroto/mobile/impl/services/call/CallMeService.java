/*
 * Manages anonymous outgoing calls as a lazily created singleton built on CallServiceBase.
 * Registration and unregistration are requests broadcast through the notification service binder.
 * If the binder is not bound yet, registration is deferred until notificationAndroidServiceBinded
 * runs. Each AnonymousCall gets an internal listener that relays selected events to the
 * application listener. That listener starts unregistration when the call reaches ENDED or when
 * ending it fails. The unregistration outcome then comes back through unregisterSucceeded or
 * unregisterFailed. The blocking createOutgoingCall wraps the callback-based variant with a latch
 * and keeps the created call in activeCall, which getCall and getActiveCall hand out.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Context;

import com.a.a.o;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CallMeService extends CallServiceBase {

    private static final String TAG = "CallMeService";
    /**
     * Shared instance. getInstance creates it on first use, reset clears it and setInstance
     * replaces it, so the next getInstance after reset builds a new service.
     */
    private static CallMeService instance = null;
    /**
     * Assigned only in the callCreated callback of the blocking createOutgoingCall. It stays null
     * until that path succeeds once, and a later blocking creation overwrites it.
     */
    private AnonymousCall activeCall;
    /**
     * True while a registration request is waiting for the notification service binder. Set by
     * startRegistrationProcess and cleared by notificationAndroidServiceBinded just before it
     * sends the deferred broadcast.
     */
    private boolean awaitingNotificationService = false;
    /**
     * Listener built for the most recently created AnonymousCall. Each call creation replaces it
     * with a fresh one from createCallListener.
     */
    private CallApplicationListener callListener;

    private CallMeService() {
        super();
    };

    /**
     * The first call constructs the service, which also runs the CallServiceBase constructor with
     * its receiver subscriptions. Later calls return the same object until reset or setInstance
     * changes the field.
     */
    public static CallMeService getInstance() {
        if (instance == null) {
            instance = new CallMeService();
            LogManager.log(Constants.LogLevel.INFO, TAG, "Call Service initialized");
        }
        return instance;
    }
    
    /**
     * Replaces the shared instance directly. Passing null has the same effect as reset.
     */
    public static void setInstance(CallMeService instance) {
        CallMeService.instance = instance;
    }

    public static void reset() {
        instance = null;
    }

    protected AnonymousCall getActiveCall() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Active Call returned for anonymous Call");
        return activeCall;
    }
    
    /**
     * The callId argument is not used. The single stored anonymous call is returned, which is null
     * until a blocking creation has succeeded.
     */
    @Override
    public Call getCall(String callId) {
        return getActiveCall();
    }

    /**
     * A broadcast needs the binder. With no binder yet, only the flag is set, and
     * notificationAndroidServiceBinded sends the request once the binder is reported bound.
     */
    protected void startRegistrationProcess() {
        if(getNotificationServiceBinder() == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Waiting for NotificationServiceBinder ...");
            awaitingNotificationService = true;
        } else {
            sendRegistrationBroadcast();
        }
    }

    @Override
    public void notificationAndroidServiceBinded() {
        // Sends only when a registration was deferred. Clearing the flag before sending means a
        // repeated bind notification does not send the request a second time.
        if(awaitingNotificationService) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "NotificationServiceBinder is started..");
            awaitingNotificationService = false;
            sendRegistrationBroadcast();
        }
    }

    protected void sendRegistrationBroadcast() {
        // messageJson gets eventType registerAnonym and is placed under notificationMessage in
        // parentMessageJson, whose string form is broadcast. The callers reach this only when the
        // binder getter returned non-null.
        o parentMessageJson = new o();
        o messageJson = new o();
        messageJson.a("eventType", "registerAnonym");
        parentMessageJson.a("notificationMessage", messageJson);
        getNotificationServiceBinder().sendBroadCastMessage(parentMessageJson.toString());
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication) throws MobileException {
        // An anonymous call has no separate caller identity here, so the terminator address is
        // reused as the originator.
        return createOutgoingCall(terminatorAddress, terminatorAddress, callApplication);
    }

    @Override
    public OutgoingCallInterface createOutgoingCall(String originatorAddress, String terminatorAddress, CallApplicationListener callApplication) throws MobileException {
        // With no application listener set, this returns null instead of throwing. Null arguments,
        // checked next, throw error 4011.
        if( getCallApplicationInterface()==null) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "CallServiceListener cannot be null");
            return null;
        }

        if(originatorAddress == null || terminatorAddress == null || callApplication == null) {
            throw (new MobileException(4011, "Orginator, terminator and callApplicationListener parameters can not be null"));
        }
        // The latch turns the callback-based creation into a blocking call. Both callbacks count
        // it down, so success and failure each release the waiting thread.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            createOutgoingCall(originatorAddress, terminatorAddress, callApplication, new OutgoingCallCreateInterface() {
                @Override
                public void callCreated(OutgoingCallInterface callInteface) {
                    // The created call is kept in activeCall, which is the value checked and
                    // returned after the wait.
                    activeCall = (AnonymousCall) callInteface;
                    latch.countDown();
                }

                @Override
                public void callCreationFailed(MobileError mobileError) {
                    // Failure only releases the latch. activeCall keeps whatever it held before,
                    // and the null check below decides the outcome.
                    latch.countDown();
                }
            });

           // Waits at most 10000 ms and ignores await's result. A timeout, like an interrupt
           // caught below, falls through to the activeCall check.
           latch.await(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // No stored call after the wait, whether from failure, timeout or interrupt, becomes a
        // MobileException with code 4011.
        if(activeCall==null) {
            throw new MobileException(4011,
                    "call could not be created");
        }

        return activeCall;
    }

    @Override
    public void createOutgoingCall(String terminatorAddress, CallApplicationListener callApplication, OutgoingCallCreateInterface callInterface) {
        // As in the blocking two-argument form, the terminator address doubles as the originator.
        createOutgoingCall(terminatorAddress, terminatorAddress, callApplication, callInterface);
    }

    @Override
    public void createOutgoingCall(final String originatorAddress, final String terminatorAddress, final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface) {
        // Without a callback there is nowhere to report success or failure, so the request is
        // dropped after logging.
        if(callInterface == null) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Since call interface is null, call will not be created.");
            return;
        }
        if(originatorAddress == null || terminatorAddress == null || callApplication == null) {
            // Argument errors are reported through callCreationFailed on the calling thread rather
            // than thrown. The task below is not dispatched.
            callInterface.callCreationFailed(new MobileError(4011, "Orginator, terminator and callApplicationListener parameters can not be null"));
            return;
        }

        // Construction happens inside a task given to threadDispatcher, and callCreated is invoked
        // from within that same task.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // The caller's callApplication is only null-checked and is not given to
                // AnonymousCall. Events reach the application through this internal listener and
                // getCallApplicationInterface.
                callListener = createCallListener();
                AnonymousCall call = new AnonymousCall(originatorAddress, terminatorAddress, callListener);
                call.setCallerAddress(originatorAddress);
                call.setCalleeAddress(terminatorAddress);
                call.setVoiceEnabled(true);
                // Adds the call to the base list, which also creates the audio route manager if
                // this is the first active call.
                addCall(call);
                callInterface.callCreated(call);
            }
        });
    }

    /**
     * Mirrors sendRegistrationBroadcast with eventType unregisterAnonym. The binder is read when
     * the dispatched task runs, not when this method is called.
     */
    public void startUnregistrationProcess() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                o parentMessageJson = new o();
                o messageJson = new o();
                messageJson.a("eventType", "unregisterAnonym");
                parentMessageJson.a("notificationMessage", messageJson);
                getNotificationServiceBinder().sendBroadCastMessage(parentMessageJson.toString());
            }
        });
    }

    @Override
    public void unregisterSucceeded() {
        // Reports successful ending of the stored anonymous call to the application listener
        // through a dispatched callback.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().endCallSucceeded(getActiveCall());
            }
        });
    }

    @Override
    public void unregisterFailed() {
        // One exception with code 4004 supplies both the errorMessage text in the broadcast and
        // the MobileError given to endCallFailed.
        final MobileException exception = new MobileException(4004,   "Unable to end call");

        // Ask the notification service to renew its binder
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                o parentMessageJson = new o();
                o messageJson = new o();
                // The broadcast carries eventType renewalServiceBinder, eventData unbind and the
                // exception's message, nested under notificationMessage.
                messageJson.a("eventType", "renewalServiceBinder");
                messageJson.a("eventData", "unbind");
                messageJson.a("errorMessage",exception.getMessage());
                parentMessageJson.a("notificationMessage", messageJson);
                // Reads NotificationEngine.notificationServiceBinder directly, which is the same
                // field getNotificationServiceBinder returns.
                NotificationEngine.notificationServiceBinder.sendBroadCastMessage(parentMessageJson.toString());
            }
        });

        // The failure is reported to the application in a separate dispatched callback,
        // independent of the renewal broadcast task above.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().endCallFailed(getActiveCall(), new MobileError(exception));
            }
        });
    }

    public Context getContext() {
        return Globals.applicationContext;
    }

    public NotificationAndroidService.ServiceBinder getNotificationServiceBinder() {
        return  NotificationEngine.notificationServiceBinder;
    }


    /**
     * Builds the listener attached to each AnonymousCall. Methods with empty bodies drop their
     * events. The rest forward to the application listener: state, media, progress and audio
     * events through dispatchNotification, and operation results through dispatchCallback.
     */
    public CallApplicationListener createCallListener() {
        return new CallApplicationListener() {
            @Override
            public void incomingCall(IncomingCallInterface callAppInterface) { }

            @Override
            public void callStatusChanged(final CallInterface callInterface, final CallState state) {

                // Tests the state read from callInterface, not the state argument. An ENDED call
                // starts unregistration before the change is forwarded to the application.
                if(callInterface.getCallState().getType() == CallState.Type.ENDED) {
                    startUnregistrationProcess();
                }
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().callStatusChanged(callInterface, state);
                    }
                });
            }

            @Override
            public void acceptCallSucceed(IncomingCallInterface callInterface) { }

            @Override
            public void acceptCallFailed(IncomingCallInterface callInterface, MobileError error) { }

            @Override
            public void rejectCallSuccedded(IncomingCallInterface callInterface) { }

            @Override
            public void rejectCallFailed(IncomingCallInterface callInterface, MobileError error) { }

            @Override
            public void ignoreSucceed(IncomingCallInterface callInterface) { }

            @Override
            public void ignoreFailed(IncomingCallInterface callInterface, MobileError error) { }

            @Override
            public void establishCallFailed(final OutgoingCallInterface callInterface, final MobileError error) {
                // Only outgoing establishment failures are passed on; establishCallSucceeded below
                // is dropped.
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().establishCallFailed(callInterface, error);
                    }
                });
            }

            @Override
            public void establishCallSucceeded(OutgoingCallInterface callInterface) { }

            @Override
            public void holdCallSucceed(CallInterface callInterface) { }

            @Override
            public void holdCallFailed(CallInterface callInterface, MobileError error) { }

            @Override
            public void unHoldCallSucceed(CallInterface callInterface) { }

            @Override
            public void unHoldCallFailed(CallInterface callInterface, MobileError error) { }

            @Override
            public void endCallSucceeded(CallInterface callInterface) { }

            @Override
            public void endCallFailed(final CallInterface callInterface, final MobileError error) {

                // The failure is forwarded first, then unregistration is started just as for an
                // ended call.
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().endCallFailed(callInterface,error);
                    }
                });

                startUnregistrationProcess();
            }

            @Override
            public void muteCallSucceed(final CallInterface callInterface) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().muteCallSucceed(callInterface);
                    }
                });
            }

            @Override
            public void muteCallFailed(final CallInterface callInterface, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().muteCallFailed(callInterface,error);
                    }
                });
            }

            @Override
            public void unMuteCallSucceed(final CallInterface callInterface) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unMuteCallSucceed(callInterface);
                    }
                });
            }

            @Override
            public void unMuteCallFailed(final CallInterface callInterface, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().unMuteCallFailed(callInterface,error);
                    }
                });
            }

            @Override
            public void mediaStatusChanged(final CallInterface callInterface, final MediaState mediaStatus) {
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().mediaStatusChanged(callInterface, mediaStatus);
                    }
                });
            }

            @Override
            public void transferCallSucceed(CallInterface callInterface) { }

            @Override
            public void transferCallFailed(CallInterface callInterface, MobileError error) { }

            @Override
            public void errorReceived(CallInterface callInterface, MobileError error) { }

            @Override
            public void errorReceived(MobileError error) { }

            @Override
            public void joinFailed(CallInterface callInterface, MobileError error) { }

            @Override
            public void joinSucceeded(CallInterface callInterface) { }

            @Override
            public void notifyCallProgressChange(final CallInterface callInterface) {
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().notifyCallProgressChange(callInterface);
                    }
                });
            }

            @Override
            public void videoStartFailed(CallInterface callInterface, MobileError mobileError) { }

            @Override
            public void videoStartSucceed(CallInterface callInterface) { }

            @Override
            public void videoStopFailed(CallInterface callInterface, MobileError mobileError) { }

            @Override
            public void videoStopSucceed(CallInterface callInterface) { }

            @Override
            public void audioRouteChanged(final AudioDevice audioDevice, final MobileError error) {
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().audioRouteChanged(audioDevice, error);
                    }
                });
            }

            @Override
            public void availableAudioRoutesChanged(final ArrayList<AudioDevice> audioRoutes) {
                // The route list is forwarded as received, without filtering.
                threadDispatcher.dispatchNotification(new Runnable() {
                    @Override
                    public void run() {
                        getCallApplicationInterface().availableAudioRoutesChanged(audioRoutes);

                    }
                });
            }
        };
    }
}
