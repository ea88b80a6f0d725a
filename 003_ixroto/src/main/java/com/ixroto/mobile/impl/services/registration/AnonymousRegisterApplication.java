/*
 * Receives registration and notification-socket events and passes each one as a Runnable to the
 * shared RegistrationThreadDispatcher, so no event is handled inline on the caller's thread. Only
 * a registration success or failure produces a broadcast: a JSON string shaped as
 * {"notificationMessage":{"eventType":...}} sent through
 * NotificationEngine.notificationServiceBinder. Every other event is only logged. The single
 * instance is built in a static block and reached through getInstance, because the constructor is
 * private.
 */
package com.ixroto.mobile.impl.services.registration;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;

public class AnonymousRegisterApplication implements RegistrationApplicationListener {
    private static final String TAG = "AnonymousRegisterApplication";
    /**
     * Set by the static block when the class is initialised, before any caller can reach
     * getInstance.
     */
    private static AnonymousRegisterApplication instance;

    static {
        instance = new AnonymousRegisterApplication();
    }

    /**
     * Taken once when the instance is built; every callback below hands its work to this
     * dispatcher through dispatchTask.
     */
    private RegistrationThreadDispatcher threadDispatcher = RegistrationThreadDispatcher.getInstance();

    public static AnonymousRegisterApplication getInstance() {
        return instance;
    }

    private AnonymousRegisterApplication() {
    }

    @Override
    public void registerSucceeded() {
        // The task builds {"notificationMessage":{"eventType":"registerSuccess"}} and broadcasts
        // it as a string.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Registration was succeeded");
                JsonObject notificationMessage = new JsonObject(), notificationMessageBody = new JsonObject();
                notificationMessageBody.addProperty("eventType", "registerSuccess");
                notificationMessage.add("notificationMessage", notificationMessageBody);
                // This relies on the static NotificationEngine.notificationServiceBinder having
                // been set by the time the task runs.
                NotificationEngine.notificationServiceBinder.sendBroadCastMessage(notificationMessage.toString());
            }
        });
    }

    @Override
    public void registerFailed(final MobileError error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Registration was failed :: " +
                        error.getErrorMessage());
                JsonObject notificationMessage = new JsonObject(), notificationMessageBody = new JsonObject();
                // The failure broadcast adds errorMessage and errorCode beside eventType
                // registerFailure, so receivers can tell failures apart.
                notificationMessageBody.addProperty("eventType", "registerFailure");
                notificationMessageBody.addProperty("errorMessage", error.getErrorMessage());
                notificationMessageBody.addProperty("errorCode", error.getErrorCode());
                notificationMessage.add("notificationMessage", notificationMessageBody);
                NotificationEngine.notificationServiceBinder.sendBroadCastMessage(notificationMessage.toString());
            }
        });

    }

    @Override
    public void unregisterSucceeded() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Deregistration was succeeded");
            }
        });

    }

    @Override
    public void unregisterFailed(final MobileError error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Deregistration was failed :: " + error.getErrorMessage());
            }
        });

    }

    @Override
    public void registrationStateChanged(final Constants.RegistrationStates state) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous RegistrationState changed to :: " + state);
            }
        });

    }

    @Override
    public void renewRegistrationFailed(final MobileError error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Renew registration was failed");
            }
        });

    }

    @Override
    public void notificationSocketDisconnected() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Disconnected");
            }
        });

    }

    @Override
    public void notificationSocketConnected() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Connected");
            }
        });

    }

    @Override
    public void notificationSocketConnecting() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Connecting");
            }
        });

    }

    @Override
    public void notificationSocketFailedWithError(final MobileError error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification Socket Failed Error is "
                        + error.getErrorMessage());
            }
        });

    }
}
