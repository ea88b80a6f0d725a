/*
 * Declares the chat operations: listener registration, sending chat and SMS messages, downloading
 * media and thumbnails, cancelling a transfer and reading settings. Results reach the caller
 * through the listener passed to each call rather than through return values.
 */
package com.ixroto.kandy.chat.service;

import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

public interface ChatService
{
    /**
     * Registers a receiver of incoming chat events; removeListener undoes it.
     */
    void addListener(KandyChatServiceNotificationListener listener);

    void removeListener(KandyChatServiceNotificationListener listener);

    void sendChatMessage(KandyChatMessage chatMessage, KandyResponseListener responseListener);

    void sendSmsMessage(KandySMSMessage smsMessage, KandyResponseListener responseListener);

    /**
     * Progress and the outcome of the download come back through the progress listener.
     */
    void downloadMedia(IKandyMessage message, final boolean isExternal,
            KandyResponseProgressListener responseListener);

    void downloadThumbnail(IKandyMessage message,
                           KandyThumbnailSize thumbnailSize,
                           KandyResponseProgressListener responseListener);

    /**
     * Stops a running upload or download for the message and reports the result to the cancel
     * listener.
     */
    void cancelTransfer(IKandyMessage message, KandyResponseCancelListener responseListener);

    KandyChatSettings getSettings();
}
