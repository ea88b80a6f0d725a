package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;

import org.json.JSONObject;

/**
 * Class that provides a convenient way to create and manage chat messages.
 * To construct media items, you need to use {@link KandyMessageBuilder}.
 *
 * Here we can see the different construction types:
 *
 * <ul>
 *  <li> <b>for Text messages</b> : <code>KandyChatMessage(KandyRecord recipient, String text)</code>
 *  <li> <b>for another message types</b> : <code>KandyChatMessage(KandyRecord recipient, IKandyMediaItem item)</code>
 * </ul>
 *
 */
public class KandyChatMessage extends ChatMessage {
    private static final String TAG = "KandyChatMessage";

    /**
     * Class constructor.
     *
     * @param recipient The recipient user
     * @param text The message text
     */
    public KandyChatMessage(KandyRecord recipient, String text) {
        super(recipient, text);
    }

    /**
     * Class constructor.
     *
     * @param recipient The recipient user
     * @param item The message media item
     */
    public  KandyChatMessage(KandyRecord recipient, IKandyMediaItem item) {
        super(recipient, item);
    }


    /**
     * Gets the message type
     *
     * @return the message type
     */
    @Override
    public KandyMessageType getMessageType() {
        return KandyMessageType.CHAT;
    }


    @Override
    public void initFromJson(JSONObject json) {
        super.initFromJson(json);

        // For history events the direction comes from the sender, not the payload. A sender URI
        // equal to the logged-in user id means outgoing; any other means incoming. Non-history
        // events keep whatever isIncoming the superclass parsing left.
        if (isHistoryEvent) {
            String myselfUri = Kandy.getSession().getKandyUser().getUserId();

            if (myselfUri != null && sender != null) {
                isIncoming = !myselfUri.equals(sender.getUri());
                KandyLog.d(TAG, "initFromJson:  isIncoming = " + isIncoming);
                // The early return skips the error log. When the user id or sender is missing,
                // isIncoming stays as parsed.
                return;
            }
            KandyLog.e(TAG, "initFromJson:  me == null");
        }
    }
}
