/*
 * Reacts to application lifecycle notifications on a notification topic. Each notification's
 * eventType selects one action: it pauses every active call when the app enters the background,
 * resumes them when the app returns to the foreground, or tells the call service that the Android
 * notification service has been bound.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;

/**
 * ApplicationMessageReceiver class
 */
public class ApplicationMessageReceiver extends MessageReceiver
{
    private static final String TAG = "Application_MessageReceiver";


    public ApplicationMessageReceiver(String topicName)
    {
        super(topicName);
    }


    @Override
    public void handleNotification(NotificationData notificationData)
    {
        // A call service is obtained for every notification, before the event type is checked.
        CallServiceBase callService = createCallService();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleNotification");
        String eventType = notificationData.getDataString("eventType");
        LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);
        // Comparing against the literal first means a missing (null) or unknown eventType matches
        // no branch and the notification is ignored.
        if("enteredBackGround".equals(eventType))
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "background !!!");
            for(final Call call : callService.getActiveCalls())
            {
                call.paused();
            }
        }
        else if("comesForeGround".equals(eventType))
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "foreground !!!");
            for(final Call call : callService.getActiveCalls())
            {
                call.resumed();
            }
        }
        else if("notificationServiceStarted".equals(eventType))
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "notification Android service started");
            callService.notificationAndroidServiceBinded();
        }
    }


    /**
     * Subclasses can override this to give handleNotification a different call service.
     */
    protected CallServiceBase createCallService()
    {
        return CallServiceProvider.createCallService();
    }



}
