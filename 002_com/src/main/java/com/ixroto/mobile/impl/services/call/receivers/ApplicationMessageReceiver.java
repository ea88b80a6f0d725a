/*
 * Reacts to application lifecycle notifications by reading their "eventType" and acting on the
 * call service. Going to the background pauses each active call, and coming to the foreground
 * resumes each one. The start of the notification service is reported to the service itself. The
 * service is looked up again on every notification through createCallService.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;

import java.util.Iterator;

/**
 * Handles application lifecycle notifications (background, foreground, notification service start)
 * and forwards them to the active calls.
 **/
public class ApplicationMessageReceiver extends MessageReceiver {
    private static final String TAG = "Application_MessageReceiver";


    public ApplicationMessageReceiver(String event) {
        super(event);
    }

    @Override
    public void handleNotification(NotificationData notification) {
        // The service is fetched before the event type is checked, so every notification asks the
        // provider for it, even one with an unrecognised type.
        CallServiceBase callService = createCallService();
        LogManager.log(LogLevel.TRACE, TAG,"started handleNotification");
        String eventType = notification.getDataString("eventType");
        LogManager.log(LogLevel.INFO, TAG, "Event Type is " + eventType);
        // The literal is on the left of equals, so a missing (null) event type matches no branch.
        // Any type other than the three below is logged and otherwise ignored.
        if ("enteredBackGround".equals(eventType)) {
            LogManager.log(LogLevel.TRACE, TAG, "background !!!");
            Iterator callIter = callService.getActiveCalls().listIterator();
            while (callIter.hasNext()) {
                Call call = (Call) callIter.next();
                call.paused();

            }

        }
        else if ("comesForeGround".equals(eventType)) {
            LogManager.log(LogLevel.TRACE, TAG, "foreground !!!");
            Iterator callIter = callService.getActiveCalls().listIterator();
            while (callIter.hasNext()) {
                Call call = (Call) callIter.next();
                call.resumed();
            }

        }
        else if ("notificationServiceStarted".equals(eventType)) {

            LogManager.log(LogLevel.TRACE, TAG, "notification Android service started" );
            callService.notificationAndroidServiceBinded();

        }
    }


    /**
     * This is a factory method for creating an CallService instance.
     *
     * @return A CallService instance.
     */
    protected CallServiceBase createCallService() {
        // This is protected so a subclass can return a different service. handleNotification calls
        // it once per notification.
        return (CallServiceProvider.createCallService());
    }
}
