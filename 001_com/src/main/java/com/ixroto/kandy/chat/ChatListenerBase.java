/*
 * Forwards each chat notification to every registered listener, as a base for chat services that
 * get events through the notification interface themselves. It supplies listener registration from
 * ChatService and leaves the other operations to subclasses. The set is only created by the first
 * addListener, so until then every callback does nothing.
 */
package com.ixroto.kandy.chat;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandyReadMessage;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.chat.service.ChatService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ChatListenerBase implements KandyChatServiceNotificationListener,
        ChatService
{
    /**
     * Being a HashSet, registering one listener twice keeps a single entry, and the order of
     * delivery is unspecified. Listeners must not add or remove listeners during a callback, since
     * changing a HashSet while a for-each walks it throws ConcurrentModificationException.
     */
    protected Set<KandyChatServiceNotificationListener> listeners;

    public void addListener(KandyChatServiceNotificationListener listener)
    {
        if(listeners == null){
            listeners = new HashSet<KandyChatServiceNotificationListener>();
        }
        listeners.add(listener);
    }

    /**
     * Does nothing before the first add, while the set is still null.
     */
    public void removeListener(KandyChatServiceNotificationListener listener)
    {
        if(listeners != null){
            listeners.remove(listener);
        }
    }

    /**
     * Each callback passes its arguments unchanged to every listener; an exception thrown by one
     * listener stops delivery to the rest.
     */
    @Override
    public void onChatReceived(IKandyMessage message,KandyRecordType recordType)
    {
        if(listeners != null){
            for(KandyChatServiceNotificationListener listener : listeners){
                listener.onChatReceived(message,recordType);
            }
        }
    }

    @Override
    public void onChatDelivered(List<KandyDeliveryAck> deliveryAck)
    {
        if(listeners != null){
            for(KandyChatServiceNotificationListener listener : listeners){
                listener.onChatDelivered(deliveryAck);
            }
        }
    }

    @Override
    public void onChatMediaAutoDownloadProgress(IKandyMessage event,
                                                IKandyTransferProgress transferProgress)
    {
        if(listeners != null){
            for(KandyChatServiceNotificationListener listener : listeners){
                listener.onChatMediaAutoDownloadProgress(event,transferProgress);
            }
        }
    }

    @Override
    public void onChatMediaAutoDownloadFailed(IKandyMessage event,
                                              int responseCode,
                                              String errorMsg)
    {
        if(listeners != null){
            for(KandyChatServiceNotificationListener listener : listeners){
                listener.onChatMediaAutoDownloadFailed(event,responseCode,errorMsg);
            }
        }
    }

    @Override
    public void onChatMediaAutoDownloadSucceded(IKandyMessage event, Uri fileUri)
    {
        if(listeners != null){
            for(KandyChatServiceNotificationListener listener : listeners){
                listener.onChatMediaAutoDownloadSucceded(event,fileUri);
            }
        }
    }

    @Override
    public void onChatRead(List<KandyReadMessage> readArray)
    {
        if(listeners != null){
            for(KandyChatServiceNotificationListener listener : listeners){
                listener.onChatRead(readArray);
            }
        }
    }

    @Override
    public void onUserTypingIndicationReceived(KandyTypingIndicationItem typingIndicationItem, KandyRecord sender, KandyRecord receiver)
    {
        if(listeners != null){
            for(KandyChatServiceNotificationListener listener : listeners){
                listener.onUserTypingIndicationReceived(typingIndicationItem, sender, receiver);
            }
        }
    }
}
