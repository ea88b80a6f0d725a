/*
 * Fans out chat-service notifications to every registered KandyChatServiceNotificationListener.
 * The class is itself such a listener, so whatever source it is registered with calls its on*
 * methods, and each of those forwards the same arguments to every entry in the listener set.
 * Subclasses supply the ChatService operations, while registration is fixed here. The set is
 * created lazily on the first add, so every callback returns at once while no listener has ever
 * been added.
 */
package com.ixroto.kandy.chat.notification;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandyReadMessage;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.chat.notification.api.ChatService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Through this class we broadcast event from ChatService to all listeners.
 */
public abstract class ChatListenerBroadcaster implements KandyChatServiceNotificationListener, ChatService {

    /**
     * Registered listeners.
     */
    protected Set<KandyChatServiceNotificationListener> listeners;

    @Override
    public final void addListener(KandyChatServiceNotificationListener listener) {
        // The set is created on first use. Because it is a HashSet, adding a listener that is
        // already present (by equals/hashCode) keeps a single entry, so that listener is notified
        // once per event.
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    @Override
    public final void removeListener(KandyChatServiceNotificationListener listener) {
        // Removing before any add, or removing a listener that was never added, does nothing.
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onChatReceived(IKandyMessage message, KandyRecordType chatType) {
        if (listeners == null) return;
        // HashSet iteration order is unspecified, so listeners must not rely on being called in
        // registration order. A callback must also not add or remove listeners on this object,
        // since changing the set during this loop makes the iterator throw
        // ConcurrentModificationException; the same holds for every forwarding loop below.
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatReceived(message, chatType);
        }
    }

    @Override
    public void onChatDelivered(List<KandyDeliveryAck> deliveredAcks) {
        if (listeners == null) return;
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatDelivered(deliveredAcks);
        }
    }

    @Override
    public void onChatRead(List<KandyReadMessage> readMessages) {
        if (listeners == null) return;
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatRead(readMessages);
        }
    }

    @Override
    public void onChatMediaAutoDownloadProgress(IKandyMessage message, IKandyTransferProgress progress) {
        if (listeners == null) return;
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatMediaAutoDownloadProgress(message, progress);
        }
    }

    @Override
    public void onChatMediaAutoDownloadFailed(IKandyMessage message, int responseCode, String errorMessage) {
        if (listeners == null) return;
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatMediaAutoDownloadFailed(message, responseCode, errorMessage);
        }
    }

    @Override
    public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri path) {
        if (listeners == null) return;
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatMediaAutoDownloadSucceded(message, path);
        }
    }

    @Override
    public void onUserTypingIndicationReceived(KandyTypingIndicationItem item, KandyRecord userID, KandyRecord groupID) {
        if (listeners == null) return;
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onUserTypingIndicationReceived(item, userID, groupID);
        }
    }
}
