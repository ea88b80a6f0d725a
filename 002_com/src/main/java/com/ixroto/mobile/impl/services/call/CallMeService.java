/*
 * Anonymous-login call service, kept as a lazily created singleton. createOutgoingCall builds an
 * AnonymousCall on the dispatcher's task thread, adds it to the base class's active-call list and
 * records it as activeCall, then reports it on the looper of the thread that asked for it.
 * Registration and unregistration are requested by publishing JSON event messages through
 * NotificationEngine. The unregister results are reported to the application listener together
 * with activeCall. Each call gets a wrapper listener that forwards selected events to the
 * application listener held by the base class, and it starts unregistration when a call ends or
 * ending it fails.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Context;
import android.os.Looper;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.TopicMapper;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.implementation.utilities.Globals;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMeService extends CallServiceBase {

    /**
     * Shared singleton: null until getInstance builds it, swapped by setInstance and cleared by
     * reset.
     */
    private static CallMeService instance = null;
    /**
     * Most recently created call only; it is written on the dispatcher task thread and read by the
     * unregister callbacks, and stays null until the first call is created.
     */
    private AnonymousCall activeCall;
    /**
     * Tells if service is waiting for notification Service binding
     */
    private boolean awaitingNotificationService = false;
    /**
     * Wrapper listener from createCallListener; each createOutgoingCall replaces it.
     */
    private CallApplicationListener callListener;

    private final static String TAG = "CallMeService";

    /**
     * Lazy creation without locking; building the service runs the CallServiceBase constructor,
     * which subscribes the call and application message receivers.
     */
    public static CallMeService getInstance() {
        if (instance == null) {
            instance = new CallMeService();
            LogManager.log(Constants.LogLevel.INFO, TAG, "Call Service initialized");
        }
        return instance;
    }

    /**
     * Replaces the instance that getInstance returns; passing null makes the next getInstance
     * build a new one.
     */
    public static void setInstance(CallMeService service) {
        instance = service;
    }

    /**
     * Drops the reference, so the next getInstance constructs a new service and subscribes its
     * receivers again.
     */
    public static void reset() {
        instance = null;
    }

    //region Constructors
    private CallMeService() {
    }

    //endregion

    /**
     * @return AnonymousCall active call
     */
    protected AnonymousCall getActiveCall() {
        // Logs on every read, including reads from the unregister callbacks.
        LogManager.log(Constants.LogLevel.INFO, TAG, "Active Call returned for anonymous Call");
        return activeCall;
    }

    /**
     * Starts the registration process
     */
    protected void startRegistrationProcess() {
        // Sends immediately; it does not look at awaitingNotificationService.
        sendRegistrationBroadcast();
    }

    @Override
    public void notificationAndroidServiceBinded() {
        // Acts only when a registration was deferred; the flag is cleared before sending, so a
        // second binding does not publish again.
        if (awaitingNotificationService) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "NotificationServiceBinder is started..");
            awaitingNotificationService = false;
            sendRegistrationBroadcast();
        }
    }

    /**
     * Publish a message that anonymous registration is requested
     */
    protected void sendRegistrationBroadcast() {

        // Publishing runs on the dispatcher task thread, so this method returns before the message
        // is sent.
        threadDispatcher.dispatchTask(new Runnable() {

            public void run() {

                // Message shape is {"notificationMessage": {"eventType": "registerAnonym"}},
                // published on the topic that TopicMapper maps to that same event type.
                JSONObject notificationMessage = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    data.put("eventType", "registerAnonym");
                    notificationMessage.put("notificationMessage", data);
                    NotificationEngine.getInstance().publishMessage(TopicMapper.getInstance().getTopicNameForEventType("registerAnonym"),
                            new NotificationData(notificationMessage));
                } catch (JSONException e) {
                    // On a JSON error nothing is published and the caller is not told.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * With a single address, the terminator is used as both originator and terminator.
     */
    @Override
    public void createOutgoingCall(String terminator, CallApplicationListener callApplicationListener, final OutgoingCallCreateInterface occi) {

        createOutgoingCall(terminator, terminator, callApplicationListener, occi);
    }

    @Override
    public void createOutgoingCall(final String originator, final String terminator,
                                   final CallApplicationListener callApplicationListener,
                                   final OutgoingCallCreateInterface occi) {

        // No call id is supplied; a null id is passed through to AnonymousCall.
        createOutgoingCall(null, originator, terminator, callApplicationListener, occi);
    }

    @Override
    public void createOutgoingCall(final String callId, final String originator, final String terminator,
                                   final CallApplicationListener callApplicationListener,
                                   final OutgoingCallCreateInterface occi) {

        // Without occi there is nowhere to report success or failure, so the request is dropped
        // silently.
        if (occi == null) {
            return;
        }

        // The error (code 4011) is reported synchronously on the calling thread, while success
        // arrives later through the captured looper.
        if (originator == null || terminator == null || callApplicationListener == null) {
            occi.callCreationFailed(new MobileError(
                    4011,
                    "Orginator, terminator and callApplicationListener parameters can not be null"));
            return;
        }

        // Captured on the calling thread so that callCreated is delivered back to it;
        // Looper.myLooper returns null on a thread that has no looper.
        final Looper currentLooper = Looper.myLooper();

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {

                // The callApplicationListener argument is only null-checked; call events reach the
                // application through this wrapper and getCallApplicationInterface instead.
                callListener = createCallListener();

                // These are static fields on Config, so clearing the ICE credentials here is
                // visible to any code that reads them later.
                com.ixroto.mobile.impl.utilities.Config.defaultICEPassword = "";
                com.ixroto.mobile.impl.utilities.Config.defaultICEUsername = "";

                final AnonymousCall anonymousCall = new AnonymousCall(callId, originator, terminator, callListener);
                anonymousCall.setCallerAddress(originator);
                anonymousCall.setCalleeAddress(terminator);
                anonymousCall.setVoiceEnabled(true);
                // addCall returns false for a call already in the list and creates the
                // AudioRouteManager on the first call; its result is ignored here.
                CallMeService.this.addCall(anonymousCall);
                // Overwrites any earlier call, so later unregister callbacks refer to this one.
                activeCall = anonymousCall;

                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the captured looper; the call is cast to OutgoingCallInterface
                        // for the creation callback.
                        occi.callCreated((OutgoingCallInterface) anonymousCall);
                    }
                });


            }
        });


    }

    /**
     * Start call cancellation process
     */
    public void startUnregistrationProcess() {

        // Same pattern as sendRegistrationBroadcast, with the "unregisterAnonym" event type and
        // its mapped topic.
        threadDispatcher.dispatchTask(new Runnable() {

            public void run() {

                JSONObject notificationMessage = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    data.put("eventType", "unregisterAnonym");
                    notificationMessage.put("notificationMessage", data);
                    NotificationEngine.getInstance().publishMessage(TopicMapper.getInstance().getTopicNameForEventType("unregisterAnonym"),
                            new NotificationData(notificationMessage));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void unregisterSucceeded() {
        // Reports end success for whatever activeCall holds at that moment; if no call was
        // created, the value passed is null.
        threadDispatcher.dispatchCallback(new Runnable() {

            public void run() {
                getCallApplicationInterface().endCallSucceeded(CallMeService.this.getActiveCall());
            }
        });
    }

    @Override
    public void unregisterFailed() {
        // Error code 4004 is wrapped in a MobileError and passed with activeCall.
        final MobileException exception = new MobileException(
                4004,
                "Unable to end call");

        threadDispatcher.dispatchCallback(new Runnable() {

            public void run() {
                getCallApplicationInterface().endCallFailed(CallMeService.this.getActiveCall(), new MobileError(exception));
            }
        });


    }

    public Context getContext() {
        // Returns the static application context held in Globals.
        return Globals.applicationContext;
    }

    /**
     * Result callbacks are routed through dispatchCallback, while status, media, extra info and
     * progress changes go through dispatchNotification. Incoming-call, ringing, error, hold, join,
     * accept, reject, ignore, transfer and video events have empty bodies and are dropped.
     */
    public CallApplicationListener createCallListener() {

        CallApplicationListener callListener = new CallApplicationListener() {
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

            // Dropped; this wrapper forwards no incoming-call events.
            @Override
            public void incomingCall(IncomingCallInterface incomingCall) {
            }

            @Override
            public void callStatusChanged(final CallInterface call, final CallState state) {
                // Tests the call's own current state rather than the state argument;
                // unregistration is requested before the application notification is dispatched.
                if (call.getCallState().getType() == CallState.Type.ENDED) {
                    CallMeService.this.startUnregistrationProcess();
                }

                threadDispatcher.dispatchNotification(new Runnable() {

                    @Override
                    public void run() {
                        getCallApplicationInterface().callStatusChanged(call, state);
                    }
                });
            }

            @Override
            public void mediaAttributesChanged(final CallInterface call, final MediaAttributes attributes) {
                threadDispatcher.dispatchNotification(new Runnable() {

                    @Override
                    public void run() {
                        getCallApplicationInterface().mediaAttributesChanged(call, attributes);
                    }
                });
            }

            @Override
            public void callAdditionalInfoChanged(final CallInterface call, final Map<String, String> additionalInfo) {
                threadDispatcher.dispatchNotification(new Runnable() {

                    @Override
                    public void run() {
                        getCallApplicationInterface().callAdditionalInfoChanged(call, additionalInfo);
                    }
                });
            }

            @Override
            public void ringingFeedbackSucceeded(IncomingCallInterface call) {
            }

            @Override
            public void ringingFeedbackFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void errorReceived(MobileError error) {
            }

            @Override
            public void errorReceived(CallInterface call, MobileError error) {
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

            // Left empty; the application receives endCallSucceeded from unregisterSucceeded
            // instead.
            @Override
            public void endCallSucceeded(CallInterface call) {
            }

            @Override
            public void endCallFailed(final CallInterface call, final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        getCallApplicationInterface().endCallFailed(call, error);
                    }
                });


                // Unregistration is requested even though ending the call failed, after the
                // failure callback has been dispatched.
                CallMeService.this.startUnregistrationProcess();
            }

            @Override
            public void holdCallSucceed(CallInterface call) {
            }

            @Override
            public void holdCallFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void unHoldCallSucceed(CallInterface call) {
            }

            @Override
            public void unHoldCallFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void joinSucceeded(CallInterface call) {
            }

            @Override
            public void joinFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void acceptCallSucceed(IncomingCallInterface call) {
            }

            @Override
            public void acceptCallFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void rejectCallSuccedded(IncomingCallInterface call) {
            }

            @Override
            public void rejectCallFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void ignoreSucceed(IncomingCallInterface call) {
            }

            @Override
            public void ignoreFailed(IncomingCallInterface call, MobileError error) {
            }

            @Override
            public void transferCallSucceed(CallInterface call) {
            }

            @Override
            public void transferCallFailed(CallInterface call, MobileError error) {
            }

            // Mute and unmute results are forwarded as callbacks, each carrying the same call and
            // error.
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

            // Video start and stop results are dropped.
            @Override
            public void videoStopSucceed(CallInterface call) {
            }

            @Override
            public void videoStopFailed(CallInterface call, MobileError error) {
            }

            @Override
            public void videoStartSucceed(CallInterface call) {
            }

            @Override
            public void videoStartFailed(CallInterface call, MobileError error) {
            }

        };

        return callListener;
    }

}
