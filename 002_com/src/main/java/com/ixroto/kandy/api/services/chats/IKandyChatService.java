package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.IKandyPullEvents;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;

import java.util.ArrayList;
import java.util.UUID;

/**
 * <p>Describes chat service interface.</p>
 */
public interface IKandyChatService extends IKandyPullEvents {

    /**
     * <p>Registers chat service notification listener.</p>
     * @param listener KandyChatServiceNotificationListener
     */
    void registerNotificationListener(KandyChatServiceNotificationListener listener);

    /**
     * <p>Unregisters chat service notification listener.</p>
     * @param listener KandyChatServiceNotificationListener
     */
    void unregisterNotificationListener(KandyChatServiceNotificationListener listener);

    /**
     * <p>Sends chat message.</p>
     * @param kandyChatMessage KandyChatMessage
     * @param kandyResponseListener KandyResponseListener
     */
    void sendChat(KandyChatMessage kandyChatMessage, KandyResponseListener kandyResponseListener);

    /**
     * <p>Sends SMS Message.</p>
     * @param kandySMSMessage KandySMSMessage
     * @param kandyResponseListener KandyResponseListener
     */
    void sendSMS(KandySMSMessage kandySMSMessage, KandyResponseListener kandyResponseListener);
    
    /**
     * <p>Sends SMS Invite.</p>
     * @param kandySMSMessage KandySMSMessage
     * @param kandyResponseListener KandyResponseListener
     */
    void sendInvite(KandySMSMessage kandySMSMessage, KandyResponseListener kandyResponseListener);
    
    /**
     * <p>Marks message as received.</p>
     *
     * @param event IKandyEvent
     * @param kandyResponseListener KandyResponseListener
     */
    void markAsReceived(IKandyEvent event, KandyResponseListener kandyResponseListener);

    /**
     * <p>Marks messages as received.</p>
     * @param messagesList ArrayList of IKandyEvents
     * @param kandyResponseListener KandyResponseListener
     */
    void markAsReceived(ArrayList<IKandyEvent> messagesList, KandyResponseListener kandyResponseListener);

    /**
     * <p>Marks messages as read.</p>
     * @param readArray List of message UUIDs
     * @param kandyResponseListener KandyResponseListener
     */
    void markMessagesAsRead(ArrayList<UUID> readArray, KandyResponseListener kandyResponseListener);

    /**
     * <p>Gets chat service settings.</p>
     * @return KandyChatSettings
     */
    KandyChatSettings getSettings();

    /**
     * <p>Downloads file associated with message.</p>
     * @param message IKandyMessage
     * @param kandyFileTransferProgressListener KandyResponseProgressListener
     */
    void downloadMedia(IKandyMessage message, KandyResponseProgressListener kandyFileTransferProgressListener);
    
    /**
     * <p>Downloads file thumbnail associated with message.</p>
     * @param message IKandyMessage with media
     * @param thumbnailSize KandyThumbnailSize
     * @param kandyFileTransferProgressListener KandyResponseProgressListener
     */
    void downloadMediaThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener kandyFileTransferProgressListener);
    
    /**
     * <p>Cancels file transfer.</p>
     * @param message IKandyMessage associated with transfer
     * @param kandyResponseCancelListener KandyResponseCancelListener
     */
    void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener kandyResponseCancelListener);
    
    /**
     * <p>Sends user typing indication to the recipient(s).</p>
     * @param typingIndicationItem Kandy Typing Indication item
     * @param me The user logged in the client
     * @param kandyResponseListener The response listener
     */
    void sendUserTypingIndication(KandyTypingIndicationItem typingIndicationItem, KandyRecord me,
            KandyResponseListener kandyResponseListener);
}
