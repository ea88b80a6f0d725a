package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.core.model.MessageType;

import java.util.UUID;

/**
 * <p>Kandy model interface representing events metadata. Each event has <CODE>eventType</CODE> and date <CODE>timestamp</CODE>.</p>
 * <p>
 * Each event can be marked as 'received'.
 * </p>
 * <p>
 * For example: {@link IKandyEvent#markAsReceived(KandyResponseListener)}
 * </p>
 */
public interface IKandyEvent extends JsonSerializable {

    /**
     * Returns UUID associated with the event
     */
    public UUID getUUID();

    /**
     * Returns date timestamp associated with the event
     */
    public long getTimestamp();

    /**
     * Mark message as received
     *
     * @param listener
     */
    public void markAsReceived(KandyResponseListener listener);

    /**
     * Gets the event type
     */
    public MessageType getEventType();
}
