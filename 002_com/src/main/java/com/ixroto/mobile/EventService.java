/*
 * Eager singleton that injects a notification string into the notification engine. Parsing happens
 * on the caller's thread, so a bad message fails at once with a MobileException. Publishing is
 * handed to ThreadManager, so the method returns before the engine handles the data.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes notifications that reached the application another way (push) and hands them to the
 * notification engine, as if they had come over the notification channel.
 */
public class EventService {

    private static final String TAG = "EventService";

    private static EventService instance = new EventService();

    private EventService() {
    }

    public static EventService getInstance() {
        return instance;
    }

    /**
     * The message must be a notification JSON ({"notificationMessage":{"eventType":...}}); it is
     * published on the push topic, which passes it on to the topic of its event type.
     *
     * @throws MobileException 4010 when the message cannot be parsed
     */
    public void receiveNotification(String message) throws MobileException {
        final NotificationData data;
        try {
            // NullPointerException is caught together with JSONException, so it is also reported
            // as a parse failure rather than escaping unchecked.
            data = new NotificationData(new JSONObject(message));
        } catch (JSONException | NullPointerException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification data parse error " + e.getMessage());
            throw new MobileException(Constants.ErrorCodes.MESSAGE_PARSE_FAILURE, "Notification could not be parsed");
        }
        // data is fully built before dispatch and is final, so the worker only publishes and
        // cannot hit a parse error.
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                NotificationEngine.getInstance().publishMessage("spidr_push_notification", data);
            }
        });
    }
}
