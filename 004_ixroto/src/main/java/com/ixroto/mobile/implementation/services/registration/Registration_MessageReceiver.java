/*
 * Handles registration events that arrive as notifications on the topic given to its constructor;
 * RegistrationService builds one for "anonymous_registeration" and subscribes it. Each
 * notification is read for its "eventType": "registerAnonym" starts a registration with fixed
 * parameters, "unregisterAnonym" sends a deregistration for the current subscription ID, and any
 * other value is ignored. Both paths go through the singleton RegistrationService, so they share
 * and change the same registration state the app uses. Results are reported back by broadcasting a
 * small JSON message through Globals.notificationServiceBinder.
 */
package com.ixroto.mobile.implementation.services.registration;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.notificationmanager.MessageReceiver;
import com.ixroto.mobile.core.notificationmanager.NotificationData;
import com.ixroto.mobile.implementation.utilities.Globals;

/**
 * This is a receiver class implemented for the registration
 * related notifications.
 */

public class Registration_MessageReceiver extends MessageReceiver {

    private static final String TAG = "Registration_MessageReceiver";

    public Registration_MessageReceiver(String topicName) {
        super(topicName);
    }

    @Override
    public void handleNotification(NotificationData notificationData) {

        // This is the same singleton the app registers through, so an anonymous register fails
        // with "Already registered" or "Registration in progress" when the app's own registration
        // is in that state.
        RegistrationService registrationService = RegistrationService.getInstance();

        LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleNotification");
        // The constant-first equals checks below mean a null eventType matches neither branch, and
        // nothing is done.
        String eventType = notificationData.getDataString("eventType");
        LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);
        //anonymous registration and de-registration
        if ("registerAnonym".equals(eventType)) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous registeration event received");
            // These fixed values pass validateSubscriptionParameters: expire time 3600 is above
            // zero, the type is non-null, and the list holds one non-null service. Only the state
            // check in registerToServer can then reject the request.
            SubscriptionParameters anonymousSub = new SubscriptionParameters();
            anonymousSub.setServices(new Constants.SubscribeServices[]{Constants.SubscribeServices.CallMe});
            anonymousSub.setExpireTime(3600);
            anonymousSub.setNotificationType(Constants.NotificationType.WebSocket);
            // registerToServer stores this listener as registrationListener, replacing any
            // listener the app set. Later renewal and socket results go to this anonymous
            // listener.
            registrationService.registerToServer(anonymousSub, new RegistrationApplicationListener() {

                @Override
                public void registerFailed(MobileError mobileError) {
                    // Reached on a wrong state, a non-201 response, malformed JSON or a failed
                    // socket connection. The broadcast has the shape
                    // {"notificationMessage":{"eventType":"registerAnonymousFailure","errorMessage":...,"errorCode":...}}.
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Registration was failed :: " + mobileError.getErrorMessage());
                    JsonObject objJson = new JsonObject();
                    JsonObject notificationMessage = new JsonObject();
                    notificationMessage.addProperty("eventType", "registerAnonymousFailure");
                    notificationMessage.addProperty("errorMessage", mobileError.getErrorMessage());
                    notificationMessage.addProperty("errorCode", mobileError.getErrorCode());
                    objJson.add("notificationMessage", notificationMessage);
                    Globals.notificationServiceBinder.sendBroadCastMessage(objJson.toString());
                }

                @Override
                public void registerSucceeded() {
                    // In RegistrationService, success is reported only from
                    // registerOperationResult(true). That needs the 201 response and then the
                    // socket connection while the state is still REGISTER_REQUEST_SENT.
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Registration was succeeded");
                    JsonObject objJson = new JsonObject();
                    JsonObject notificationMessage = new JsonObject();
                    notificationMessage.addProperty("eventType", "registerAnonymousSuccess");
                    objJson.add("notificationMessage", notificationMessage);
                    Globals.notificationServiceBinder.sendBroadCastMessage(objJson.toString());
                }

                @Override
                public void renewRegistrationFailed(MobileError mobileError) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Renew registration was failed");
                }

                @Override
                public void registrationStateChanged(Constants.RegistrationStates registrationStates) {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous RegistrationState changed to :: " + registrationStates);
                }

                @Override
                public void notificationSocketDisconnected() {

                }

                @Override
                public void notificationSocketConnected() {

                }

                @Override
                public void notificationSocketConnecting() {

                }

                @Override
                public void notificationSocketFailedWithError(MobileError mobileError) {

                }

                @Override
                public void unregisterFailed(MobileError mobileError) {
                }

                @Override
                public void unregisterSucceeded() {
                }
            });
        } else if ("unregisterAnonym".equals(eventType)) {
            // This calls deregisterClient directly and skips the state switch in
            // unRegisterFromServer, so a DELETE for the current subscription ID is sent whatever
            // the state. If the state was not REGISTERED beforehand, a failure leaves it
            // DEREGISTERED. This listener is not stored as registrationListener.
            registrationService.deregisterClient(new RegistrationApplicationListener() {
                @Override
                public void unregisterFailed(MobileError mobileError) {
                    // Called for any response other than 200 OK, which fails with code 7, or for
                    // an exception thrown while sending the request.
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Deregistration was failed :: " + mobileError.getErrorMessage());
                    JsonObject objJson = new JsonObject();
                    JsonObject notificationMessage = new JsonObject();
                    notificationMessage.addProperty("eventType", "unregisterAnonymousFailure");
                    notificationMessage.addProperty("errorMessage", mobileError.getErrorMessage());
                    notificationMessage.addProperty("errorCode", mobileError.getErrorCode());
                    objJson.add("notificationMessage", notificationMessage);
                    Globals.notificationServiceBinder.sendBroadCastMessage(objJson.toString());
                }

                @Override
                public void unregisterSucceeded() {
                    // Only a 200 OK response gets here. By this point the state is already
                    // DEREGISTERED, and the renewal service is unbound right after this call if it
                    // was bound.
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Deregistration was succeeded");
                    JsonObject objJson = new JsonObject();
                    JsonObject notificationMessage = new JsonObject();
                    notificationMessage.addProperty("eventType", "unregisterAnonymousSuccess");
                    objJson.add("notificationMessage", notificationMessage);
                    Globals.notificationServiceBinder.sendBroadCastMessage(objJson.toString());
                }

                // The remaining callbacks do nothing for the unregister event, so only its success
                // or failure is broadcast.
                @Override
                public void renewRegistrationFailed(MobileError mobileError) {

                }

                @Override
                public void registrationStateChanged(Constants.RegistrationStates registrationStates) {

                }

                @Override
                public void registerFailed(MobileError mobileError) {

                }

                @Override
                public void registerSucceeded() {

                }

                @Override
                public void notificationSocketFailedWithError(MobileError mobileError) {

                }

                @Override
                public void notificationSocketDisconnected() {

                }

                @Override
                public void notificationSocketConnected() {

                }

                @Override
                public void notificationSocketConnecting() {

                }
            });
        }
    }
}
