/*
 * Turns one raw socket text message into a one-element event list, or null when the text is null,
 * not JSON, lacks a non-empty message_type, is a notification without its message object or
 * pushType, or yields no event. Any message_type other than notification, compared
 * case-insensitively, is handed whole to the management-event factory; notifications pass their
 * message object and parsed push type to the push-event factory.
 */
package com.ixroto.kandy.realtime;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.PushType;
import com.ixroto.kandy.c.c.message.parser.MessageEventFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements class used to parse socket notifications
 */
public class WebSocketMessageParser {

    /**
     * Define logging tag
     */
    private static final String TAG = WebSocketMessageParser.class.getSimpleName();

    /**
     * Parses a socket message into a list holding one event
     *
     * @param message raw message text
     * @return list with the created event, or null when the message can not be handled
     */
    public static ArrayList<IKandyEvent> parse(String message) {
        KandyLog.d(TAG, "handleMessage: message: " + message);

        // Null comes back instead of an empty list; WebSocketClient.onMessage passes this result
        // straight to its listeners.
        if (null == message) {
            KandyLog.e(TAG, "handleMessage: message: " + message);
            return null;
        }

        JSONObject data = null;
        try {
            data = new JSONObject(message);
        } catch (JSONException e) {
            KandyLog.e(TAG,
                    "handleMessage:  this notification isn't from Web Scocket Notification service, ignore it. "
                            + e.getLocalizedMessage(), e);
            return null;
        }

        if (!data.has("message_type")) {
            KandyLog.e(TAG,
                    "handleMessage:  message_type not found. this notification isn't from Web Scocket Notification service, ignore it");
            return null;
        }

        String messageType = null;

        try {
            messageType = data.getString("message_type");
        } catch (JSONException e) {
            KandyLog.e(TAG, "handleMessage:  " + e.getLocalizedMessage(), e);
        }

        // Covers both a failed getString, which leaves messageType null, and a value that is
        // present but empty.
        if (TextUtils.isEmpty(messageType)) {
            KandyLog.e(TAG,
                    "handleMessage:  message_type not found. this notification isn't from Web Scocket Notification service, ignore it");
            return null;
        }

        IKandyEvent event = null;
        // Matching ignores case, so NOTIFICATION and Notification also take the push branch; every
        // other type goes to the management factory.
        if (!messageType.equalsIgnoreCase("notification")) {
            // This is a web socket management message
            KandyLog.d(TAG, "handleMessage:  websocket management message received");
            event = MessageEventFactory.createWebSocketManagementEvent(data);

        } else if (messageType.equalsIgnoreCase("notification")) {
            // notification message
            KandyLog.d(TAG, "handleMessage:  notification message received");

            JSONObject eventData = null;
            PushType pushType = null;

            try {
                eventData = data.getJSONObject("message");
                // The pushType value is read as a string and parsed as an integer, e.g. "3" gives
                // PushType.fromValue(3); a JSONException from a missing key or a non-object
                // message returns null.
                pushType = PushType.fromValue(Integer.parseInt(data
                        .getString("pushType")));
            } catch (JSONException e) {
                KandyLog.e(TAG,
                        "handleMessage:  message_type not found. this notification isn't from Web Scocket Notification service, ignore it");
                return null;
            }

            event = MessageEventFactory.createPushEvent(eventData, pushType);
        }

        // Either factory may return null, which ends here with a warning instead of an empty list.
        if (event == null) {
            // No event was created from this message
            KandyLog.w(TAG, "handleMessage: failed to create event from " + data);
            return null;
        }

        // Capacity 1 matches the single event each message yields.
        ArrayList<IKandyEvent> kandyEvents = new ArrayList<IKandyEvent>(1);
        kandyEvents.add(event);
        return kandyEvents;
    }
}
