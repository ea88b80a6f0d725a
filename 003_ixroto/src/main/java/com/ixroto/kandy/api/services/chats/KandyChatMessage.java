package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.core.services.chat.model.impl.BaseMessage;

/**
 * This class represents an IM. 
 * It contains various information such as recipient, sender, etc.
 */
public class KandyChatMessage extends BaseMessage
{
    private static final String TAG = KandyChatMessage.class.getSimpleName();

    public KandyChatMessage(KandyRecord to, String content)
    {
        super(to, content);
    }
    
    public KandyChatMessage(KandyRecord to, IKandyMediaItem content)
    {
        super(to, content);
    }

    /**
     * Always CHAT. KandySMSMessage shares BaseMessage and differs only by returning SMS and adding
     * SMS fields.
     */
    @Override
    public KandyMessageType getMessageType()
    {
        return KandyMessageType.CHAT;
    }

}
