/*
 * Turns notification-engine messages of the type given to the constructor, "registration" in
 * RegistrationService, into actions on the RegistrationService singleton, choosing by the
 * eventType field. It starts and ends anonymous registrations and completes a pending registration
 * when a connector result or websocket connection arrives. It relays websocket status to the
 * stored listener through the registration dispatcher, manages the renewal service binding and
 * presence watch lists, re-registers after a "gone" event and renews when the internet returns. It
 * reads and uses the static renewal connection and binder that RegistrationService sets.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.NotificationType;
import com.ixroto.mobile.api.utilities.Constants.RegistrationStates;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.ArrayList;
import java.util.HashMap;

public class Registration_MessageReceiver extends MessageReceiver {

    private static final String TAG = "Registration_MessageReceiver";
    private RegistrationThreadDispatcher threadDispatcher;

    public Registration_MessageReceiver(String messageType) {
        super(messageType);
        // Uses the same dispatcher singleton as RegistrationService for listener callbacks.
        threadDispatcher = RegistrationThreadDispatcher.getInstance();

    }

    @Override
    public void handleNotification(final NotificationData data) {
        // Fetching the singleton here builds it if it does not exist yet.
        final RegistrationService registrationService = RegistrationService
                .getInstance();
        LogManager.log(LogLevel.TRACE, TAG, "started handleNotification");
        final String eventType = data
                .getDataString("eventType");

        LogManager.log(LogLevel.INFO, TAG, "Event Type is " + eventType);

        if ("registerAnonym"
                .equals(eventType)) {
            LogManager
                    .log(LogLevel.INFO, TAG, "Anonymous registration event received");

            // Anonymous registration uses the CallMe service, a 3600 expiry and WebSocket
            // notifications, which passes validation. The AnonymousRegisterApplication singleton
            // is the listener.
            SubscriptionParameters anonymousSubscriptionParameters = new SubscriptionParameters();
            anonymousSubscriptionParameters
                    .setServices(new Constants.SubscribeServices[]{Constants.SubscribeServices.CallMe});
            anonymousSubscriptionParameters.setExpireTime(3600);
            anonymousSubscriptionParameters
                    .setNotificationType(NotificationType.WebSocket);

            registrationService.registerToServer(
                    anonymousSubscriptionParameters,
                    AnonymousRegisterApplication.getInstance());
        } else if ("unregisterAnonym".equals(eventType)) {
            registrationService
                    .unRegisterFromServer(AnonymousRegisterApplication
                            .getInstance());
        } else if ("connectorResult"
                .equals(eventType)) {
            // registration is treated as succeeded only when the connector reports success
            final boolean result = (Boolean) data.getData("result");
            // A true result completes the registration; false leaves the state unchanged.
            if (result) {
                RegistrationService.getInstance()
                        .changeStateAfterRegistrationSucceeded(null);
            }
        } else if ("webSocketEvent"
                .equals(eventType)) {
            if (data.getDataString(
                    "webSocketEvent")
                    .equals("connected")) {
                // Only a pending registration is completed; a reconnect while already REGISTERED
                // just notifies the listener.
                if (RegistrationService.getInstance().getRegistrationState() == RegistrationStates.REGISTER_REQUEST_SENT) {
                    RegistrationService.getInstance()
                            .changeStateAfterRegistrationSucceeded(null);
                }
                // The listener is looked up when the callback runs, so it is whichever one is
                // stored at that moment.
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        final RegistrationApplicationListener registrationApplicationListener = RegistrationService
                                .getInstance().getRegistrationListener();
                        registrationApplicationListener
                                .notificationSocketConnected();
                    }
                });
            } else if (data.getDataString(
                    "webSocketEvent")
                    .equals("disconnected")) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        final RegistrationApplicationListener registrationApplicationListener = RegistrationService
                                .getInstance().getRegistrationListener();
                        registrationApplicationListener
                                .notificationSocketDisconnected();
                    }
                });
            } else if (data.getDataString(
                    "webSocketEvent")
                    .equals("failed")) {
                // Websocket failures reach the listener with code 4012.
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        final RegistrationApplicationListener registrationApplicationListener = RegistrationService
                                .getInstance().getRegistrationListener();
                        registrationApplicationListener
                                .notificationSocketFailedWithError(new MobileError(
                                        4012,
                                        "Websocket failed"));
                    }
                });
            }
        } else if ("renewalServiceBinder".equals(eventType)) {
            if (data.getDataString(
                    "eventData")
                    .equals("unbind")) {
                // Unbinds the static connection that RegistrationService created; the field itself
                // keeps its value.
                Globals.applicationContext
                        .unbindService(RegistrationService.generalRenewalServiceConnection);
            } else if (data
                    .getDataString(
                            "eventData").equals("startPresence")
                    || data.getDataString(
                    "eventData").equals("stopPresence")) {

                // Without a renewal service binder, which onServiceConnected sets, the presence
                // request is only logged.
                if (RegistrationService.generalRenewalServiceBinder != null) {
                    ArrayList<String> watchList = new ArrayList<String>();
                    try {
                        ArrayList<HashMap<String, String>> arraDict = (ArrayList<HashMap<String, String>>) data
                                .getData("eventDataList");
                        // Each map's eventKey value is added in list order, for example
                        // [{eventKey:a},{eventKey:b}] gives [a, b].
                        for (int i = 0; i < arraDict.size(); i++) {
                            HashMap<String, String> dict = arraDict.get(i);
                            watchList.add(dict
                                    .get("eventKey"));
                        }
                    } catch (Exception e) {
                        // a missing or malformed list leaves the collected keys as they are
                    }
                    // The same collected list goes to stop or start depending on the eventData
                    // value.
                    if (data.getDataString("eventData").equals("stopPresence")) {
                        RegistrationService.generalRenewalServiceBinder
                                .stopWatchingPresence(watchList);
                    } else {
                        RegistrationService.generalRenewalServiceBinder
                                .startWatchingPresence(watchList);
                    }
                } else {
                    LogManager.log(LogLevel.INFO, TAG,
                            "failed to startwatching over binder");
                }
            }
        } else if ("gone".equals(
                eventType)) {
            // Drops the connection, then forces DEREGISTERED without notifying anyone. The
            // re-registration queued next then passes the state check and sends a new request with
            // the stored parameters and listener.
            NotificationEngine.getInstance().disconnect();
            RegistrationService.getInstance().setRegistrationState(null, RegistrationStates.DEREGISTERED);
            RegistrationService.getInstance().registerToServer(
                    Config.subscriptionParameters,
                    RegistrationService.getInstance().getRegistrationListener());

        } else if ("internetConnectionEvent".equals(eventType)) {
            String internetConnectionStatus = data
                    .getDataString("internetConnectionEvent");

            // Renewal on reconnect needs the binder that RegistrationService sets in
            // onServiceConnected; without it the event does nothing.
            if (internetConnectionStatus
                    .equals("connected")
                    && RegistrationService.generalRenewalServiceBinder != null) {
                RegistrationService.generalRenewalServiceBinder
                        .renewRegistration(Config.subscriptionParameters);
            }
        }
    }
}
