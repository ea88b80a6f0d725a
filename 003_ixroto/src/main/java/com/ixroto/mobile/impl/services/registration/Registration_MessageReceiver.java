/*
 * Receives registration-related notifications on a named topic and turns each one into an action,
 * keyed on its "eventType" string. Anonymous register and unregister events call
 * RegistrationService with a fixed set of subscription parameters. Connector and web-socket
 * results can move the service into its registered state. Socket events are passed on to the
 * current registration listener through RegistrationThreadDispatcher. Renewal-binder events either
 * unbind the renewal service or forward a list of user IDs so presence watching starts or stops.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance reads the RegistrationService and RegistrationThreadDispatcher singletons. It
 * holds no state of its own apart from the dispatcher reference.
 */
public class Registration_MessageReceiver extends MessageReceiver {
    private final static String TAG = "Registration_MessageReceiver";
    private RegistrationThreadDispatcher threadDispatcher;

    public Registration_MessageReceiver (String topicName)
    {
        super(topicName);
        // The dispatcher is fetched once, here. Every socket callback below is queued through this
        // one instance.
        threadDispatcher = RegistrationThreadDispatcher.getInstance();
    }

    @Override
    public void handleNotification(NotificationData notificationData) {
        RegistrationService registrationService = RegistrationService.getInstance();

        LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleNotification");
        String eventType = notificationData.getDataString("eventType");
        LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);
        if ("registerAnonym".equals(eventType))
        {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous registration event received");
            SubscriptionParameters anonymousRegistrationSubscriptionParameters = new SubscriptionParameters();
            // Anonymous registration always asks only for the CallMe service over WebSocket
            // notifications. The expire time is 60*60 = 3600.
            Constants.SubscribeServices[] services = {Constants.SubscribeServices.CallMe};
            anonymousRegistrationSubscriptionParameters.setServices(services);
            anonymousRegistrationSubscriptionParameters.setExpireTime(60*60);
            anonymousRegistrationSubscriptionParameters.setNotificationType(Constants.NotificationType.WebSocket);

            registrationService.registerToServer(anonymousRegistrationSubscriptionParameters, AnonymousRegisterApplication.getInstance());
        }
        else if("unregisterAnonym".equals(eventType))
        {
            registrationService.unRegisterFromServer(AnonymousRegisterApplication.getInstance());
        }
        else if("connectorResult".equals(eventType))
        {
            // The cast and unboxing need a Boolean value. A null here would throw
            // NullPointerException. A false result changes nothing.
            boolean result = (Boolean) notificationData.getData("result");
            if (result)
                RegistrationService.getInstance().changeStateAfterRegistrationSucceeded(null);
        }
        else if ("webSocketEvent".equals(eventType))
        {
            if (notificationData.getDataString("webSocketEvent").equals("connected"))
            {
                // The state change runs before the connected callback is queued. It happens only
                // when a register request is pending, so a reconnect in any other state only
                // notifies the listener.
                if (RegistrationService.getInstance().getRegistrationState() == Constants.RegistrationStates.REGISTER_REQUEST_SENT)
                    RegistrationService.getInstance().changeStateAfterRegistrationSucceeded(null);
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is looked up when the Runnable runs, not when it is queued,
                        // so a listener replaced in between is the one notified.
                        RegistrationService.getInstance().getRegistrationListener().notificationSocketConnected();
                    }
                });
            }
            else if (notificationData.getDataString("webSocketEvent").equals("disconnected"))
            {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        RegistrationService.getInstance().getRegistrationListener().notificationSocketDisconnected();
                    }
                });
            }
            else if (notificationData.getDataString("webSocketEvent").equals("failed"))
            {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        // A socket failure carries no detail from the notification. The listener
                        // always gets the same error code and text.
                        RegistrationService.getInstance().getRegistrationListener().notificationSocketFailedWithError(
                                new MobileError(12, "Websocket failed"));

                    }
                });
            }

        }
        else if(("renewalServiceBinder").equals(eventType)) {
            // eventData is compared before any null check. A missing value makes equals throw,
            // here and in the presence branch.
            if (notificationData.getDataString("eventData").equals("unbind")) {
                Globals.applicationContext.unbindService(RegistrationService.generalRenewalServiceConnection);
            }
            else if(notificationData.getDataString("eventData").equals("startPresence")||notificationData.getDataString("eventData").equals("stopPresence")){
                if (RegistrationService.generalRenewalServiceBinder!= null) {
                    ArrayList <String> userIDList = new ArrayList<String>();
                    try {
                        // A missing or non-array "eventDataList" fails in the cast or at length()
                        // and is caught by the outer catch. A JSONException from getString is
                        // caught inside, leaving the IDs read before it in the list.
                        JSONArray useridarray = (JSONArray) notificationData.getData("eventDataList");
                        try {
                            for(int i=0; i<useridarray.length(); i++)
                            {
                                userIDList.add( useridarray.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // a missing or malformed list leaves userIDList empty
                    }
                    // The call is made even when userIDList ended up empty.
                    if (notificationData.getDataString("eventData").equals("stopPresence")) {
                        RegistrationService.generalRenewalServiceBinder.stopWatchingPresence(userIDList);
                    } else {
                        RegistrationService.generalRenewalServiceBinder.startWatchingPresence(userIDList);
                    }

                }
                else {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "failed to startwatching over binder");
                }

            }

        }
    }


}
