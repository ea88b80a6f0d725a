/*
 * Fans out chat notifications: it is itself a KandyChatServiceNotificationListener, and each
 * callback it receives is relayed with the same arguments to every listener registered through
 * addListener. The listener set is created lazily on the first add, so every relay and removal
 * first checks for null and does nothing before any registration. The class is abstract and also
 * declares ConferenceService.
 */
package com.ixroto.kandy.chat;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.core.services.chat.contract.ConferenceService;

import java.util.HashSet;
import java.util.Set;

public abstract class ChatListenerBroadcaster implements KandyChatServiceNotificationListener, ConferenceService {

    /**
     * Backed by a HashSet: adding the same listener twice keeps one entry, and the order of
     * delivery is not defined.
     */
    protected Set<KandyChatServiceNotificationListener> listeners;

    public void addListener(KandyChatServiceNotificationListener listener) {
        if (listeners == null) {
            listeners = new HashSet<KandyChatServiceNotificationListener>();
        }
        listeners.add(listener);
    }

    /**
     * Before any add this does nothing; removing a listener that was never added also has no
     * effect.
     */
    public void removeListener(KandyChatServiceNotificationListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onChatReceived(IKandyMessage message, final KandyRecordType type) {
        if (listeners != null) {
            // Listeners must not add or remove listeners from inside this callback, since changing
            // the HashSet during iteration makes its iterator throw
            // ConcurrentModificationException.
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatReceived(message, type);
            }
        }
    }

    /**
     * Each relay runs synchronously on the caller's thread, so a slow listener delays those after
     * it.
     */
    @Override
    public void onChatDelivered(final KandyDeliveryAck ack) {
        if (listeners != null) {
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatDelivered(ack);
            }
        }
    }

    @Override
    public void onChatMediaAutoDownloadProgress(IKandyMessage event, IKandyTransferProgress progress) {
        if (listeners != null) {
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatMediaAutoDownloadProgress(event, progress);
            }
        }
    }

    /**
     * Passes the error code and message through unchanged; this class does not interpret them.
     */
    @Override
    public void onChatMediaAutoDownloadFailed(IKandyMessage event, int errorCode, String errorMessage) {
        if (listeners != null) {
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatMediaAutoDownloadFailed(event, errorCode, errorMessage);
            }
        }
    }

    @Override
    public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri localURI) {
        if (listeners != null) {
            for (KandyChatServiceNotificationListener listener : listeners) {
                listener.onChatMediaAutoDownloadSucceded(message, localURI);
            }
        }
    }

}
