/*
 * Declares the chat operations together with registration of notification listeners. The
 * operations are sending chat and SMS messages, downloading media and thumbnails, cancelling a
 * transfer and reading settings. Each operation takes its own response listener, which is separate
 * from the notification listeners registered through addListener.
 */
package com.ixroto.kandy.chat.notification.api;

import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

public interface ChatService {

    /**
     * ChatListenerBroadcaster implements this and removeListener as final methods over a HashSet,
     * so registering one listener twice keeps one entry.
     */
    void addListener(KandyChatServiceNotificationListener listener);

    void removeListener(KandyChatServiceNotificationListener listener);

    void sendChatMessage(KandyChatMessage chatMessage, KandyResponseListener responseListener);

    void sendSmsMessage(KandySMSMessage smsMessage, KandyResponseListener responseListener);

    /**
     * Resends an SMS message.
     *
     * @param smsMessage Message to resend
     * @param responseListener Listener which handles success and failed response
     */
    void resendSmsMessage(KandySMSMessage smsMessage, KandyResponseListener responseListener);

    void downloadMessageMedia(IKandyMessage message, boolean downloadThumbnail, KandyResponseProgressListener downloadListener);

    void downloadThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener downloadListener);

    void cancelTransfer(IKandyMessage message, KandyResponseCancelListener responseListener);

    /**
     * BaseMessageData.isMediaTooLarge reads getMediaMaxSize from these settings.
     */
    KandyChatSettings getSettings();
}
