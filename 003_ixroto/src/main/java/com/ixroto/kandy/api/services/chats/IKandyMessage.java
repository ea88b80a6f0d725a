package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * <p>Kandy interface which represents instant message. Represent wrapper above {@link IKandyMediaItem IKandyMediaItem}</p>
 */
public interface IKandyMessage extends IKandyEvent
{
    /**
     * Concrete messages return a fixed value: KandyChatMessage returns CHAT and KandySMSMessage
     * returns SMS.
     */
    public KandyMessageType getMessageType();
    
    public KandyRecord getRecipient();
    
    public KandyRecord getSender();

    public IKandyMediaItem getMediaItem();
    
    public boolean isIncoming();
}
