package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * <p>Describes message object</p>
 */
public interface IKandyMessage extends IKandyEvent {
    /**
     * <p>Returns message type.</p>
     * @return message type
     */
    public KandyMessageType getMessageType();
    /**
     * <p>Returns recipient user(s).</p>
     * @return recipient(s)
     */
    public KandyRecord getRecipient();

    /**
     * <p>Returns sender user.</p>
     * @return sender
     */
    public KandyRecord getSender();

    /**
     * <p>Returns message media item.</p>
     * @return media item
     */
    public IKandyMediaItem getMediaItem();
}
