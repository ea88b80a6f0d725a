package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.core.impl.EventType;

import java.util.UUID;

/**
 * Base contract for chat events passed to IKandyChatService.markAsReceived. getUUID is the
 * identifier used in markMessagesAsRead lists. For history chat messages,
 * KandyChatMessage.initFromJson works out isIncoming by comparing the sender with the logged-in
 * user. KandySMSMessage always reports isHistoryEvent false.
 */
public interface IKandyEvent extends JsonSerializable {
    /**
     * <p>Returns event's unique identifier.</p>
     * @return uuid
     */
    public UUID getUUID();

    /**
     * <p>Returns event's timestamp.</p>
     * @return timestamp
     */
    public long getTimestamp();

    /**
     * <p>Marks event as received.</p>
     * @param kandyResponseListener response listener
     */
    public void markAsReceived(KandyResponseListener kandyResponseListener);

    /**
     * <p>Marks event as read.</p>
     * @param kandyResponseListener response listener
     */
    public void markAsRead(KandyResponseListener kandyResponseListener);

    /**
     * <p>Returns event's type.</p>
     * @return event type
     */
    public EventType getEventType();

    /**
     * <p>Returns history event flag.</p>
     * <p><b>TRUE</b> is event would be included into history list.</p>
     * @return history event flag
     */
    public boolean isHistoryEvent();

    /**
     * <p>Returns session identifier for the event.</p>
     * @return session identifier
     */
    public String getSessionId();

    /**
     * <p>Returns flag indicating whether or no the message is incoming.</p>
     * @return TRUE is incoming, FALSE - otherwise
     */
    public boolean isIncoming();
}
