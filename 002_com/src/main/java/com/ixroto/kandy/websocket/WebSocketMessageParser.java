/*
 * Turns one raw websocket text message into a list holding a single event, or null when the text
 * is not usable. Message types other than "notification" become websocket management events.
 * Notification messages carry a numeric push type and an inner message object, which become a push
 * event tagged as arriving over the websocket.
 */
package com.ixroto.kandy.websocket;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.PushMode;
import com.ixroto.kandy.core.impl.PushService;
import com.ixroto.kandy.push.factory.PushEventFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final public class WebSocketMessageParser {

    public static ArrayList<IKandyEvent> parse(String message) {
        /**
         * handle messages from Web Socket
         *
         * management messages (any message_type except "notification"), e.g.:
         * {"message_type":"pong", "payload":""}
         *
         * notification messages:
         * {
         *     "message_type":"notification",
         *     "pushType":"...",
         *     "message":{...}
         * }
         */
        final String TAG = "KandyWebSocketConnectionHandler";
        final String KEY_MESSAGE_TYPE = "message_type";
        final String KEY_PUSH_TYPE = "pushType";

        KandyLog.d(TAG, "handleMessage: message: " + message);

        // Null input, invalid JSON, a missing or empty message_type, and a factory that yields no
        // event all return null rather than an empty list.
        if (message == null) {
            KandyLog.e(TAG, "handleMessage: message: " + message);
            return null;
        }

        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            KandyLog.e(TAG, "handleMessage:  this notification isn't from Web Scocket Notification service, ignore it. " + e.getLocalizedMessage(), e);
            return null;
        }

        if (!json.has(KEY_MESSAGE_TYPE)) {
            KandyLog.e(TAG, "handleMessage:  message_type not found. this notification isn't from Web Scocket Notification service, ignore it");
            return null;
        }

        String messageType = null;
        try {
            // A read failure leaves messageType null, which the empty check below rejects.
            messageType = json.getString(KEY_MESSAGE_TYPE);
        } catch (JSONException e) {
            KandyLog.e(TAG, "handleMessage:  " + e.getLocalizedMessage(), e);
        }

        if (TextUtils.isEmpty(messageType)) {
            KandyLog.e(TAG, "handleMessage:  message_type not found. this notification isn't from Web Scocket Notification service, ignore it");
            return null;
        }

        IKandyEvent event = null;

        // web socket management message (e.g. pong)
        if (!messageType.equalsIgnoreCase("notification")) {
            KandyLog.d(TAG, "handleMessage:  websocket management message received");
            event = PushEventFactory.createWebSocketEvent(json);
        } else if (messageType.equalsIgnoreCase("notification")) {

            KandyLog.d(TAG, "handleMessage:  notification message received");
            JSONObject message2 = null;
            PushMode pushType = null;
            try {
                message2 = json.getJSONObject("message");
                String pushTypeStr = json.getString(KEY_PUSH_TYPE);
                // The push type arrives as a numeric string; for example, "3" is parsed to 3 and
                // then mapped by PushMode.fromCode.
                pushType = PushMode.fromCode(Integer.parseInt(pushTypeStr));
            } catch (JSONException e) {
                // A missing "message" object or "pushType" drops the whole message.
                KandyLog.e(TAG, "handleMessage:  message_type not found. this notification isn't from Web Scocket Notification service, ignore it");
                return null;
            }

            event = PushEventFactory.createPushEvent(message2, pushType, PushService.KANDY_WS);
        }

        if (event == null) {
            KandyLog.w(TAG, "handleMessage: failed to create event from " + json);
            return null;
        }

        // Capacity 1 fits the single event each message yields.
        ArrayList<IKandyEvent> events = new ArrayList<IKandyEvent>(1);
        events.add(event);
        return events;
    }
}
