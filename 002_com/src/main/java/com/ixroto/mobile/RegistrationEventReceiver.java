/*
 * Handles notifications published on the "registration" topic and turns each eventType into a call
 * on the registration service. Connected and disconnected socket events set the notification
 * state, and connected also checks registration time. Ping and internet-connection events only
 * check registration time. A "gone" event and an internal error each have their own handler. Any
 * other event type is ignored.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

final class RegistrationEventReceiver extends MessageReceiver
{
    private final String tag = "RegistrationMessageReceiver";

    public RegistrationEventReceiver(RegistrationService service)
    {
        super("registration", service);
    }

	@Override
    public void handleNotification(NotificationData data)
    {
        String eventType = data.getDataString("eventType");
        LogManager.log(LogLevel.TRACE, tag, "Registration message event " + eventType);
        // The cast fails if the object stored by the base class is not a RegistrationService. The
        // constructor always passes one.
        RegistrationService registrationService = (RegistrationService) service;
        if ("gone".equals(eventType))
        {
            registrationService.processGoneNotification();
        }
        else if ("webSocketEventConnected".equals(eventType))
        {
            registrationService.setNotificationState(NotificationStates.CONNECTED);
            registrationService.checkRegistrationTime();
        }
        else if ("webSocketEventDisConnected".equals(eventType))
        {
            registrationService.setNotificationState(NotificationStates.DISCONNECTED);
        }
        else if ("webSocketEventPing".equals(eventType))
        {
        	registrationService.checkRegistrationTime();
		}
        else if ("internetConnectionEvent".equals(eventType))
        {
        	registrationService.checkRegistrationTime();
		}
        else if ("internalError".equals(eventType))
        {
            // The stored object is cast to MobileError, so a null value is passed on as null.
            Object obj = data.getData("internalErrorMobileError");
            MobileError error = (MobileError)obj;
        	registrationService.internalErrorReceivedFromRequest(error);
		}
    }
}
