package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;

import java.util.List;

/**
 * Registered and removed through IKandyChatService. Delivery and read callbacks take lists, so one
 * call may carry several acknowledgments. onChatReceived also passes the kind of recipient record.
 * The auto-download callbacks report media fetched without an explicit downloadMedia call. Whether
 * that happens on a given connection, and at what thumbnail size, is set in KandyChatSettings.
 */
public interface KandyChatServiceNotificationListener {

    /**
     * <p>Chat message has been received and the listener</p>
     * <p>can parse the message and get the following details</p>
     * <li>message type</li>
     * <li>content URL and a thumbnail URL, in case media message type</li>
     * <li>content length</li>
     * @param kandyMessage incoming message
     * @param kandyRecordType the kandy receipt type
     */
    public void onChatReceived(IKandyMessage kandyMessage, KandyRecordType kandyRecordType);

    /**
     * <p>Chat message has been successfully delivered to the remote user.</p>
     * @param successDeliveredArray List of successfully delivered messages
     */
    public void onChatDelivered(List<KandyDeliveryAck> successDeliveredArray);

    /**
     * <p>Chat message has been successfully read by remote user.</p>
     * @param readArray List of read messages list
     */
    public void onChatRead(List<KandyReadMessage> readArray);
    
    /**
     * Chat media autodownload progress
     * @param message the message item towards which the file change is being downloaded.
     * @param progress current download progress
     */
    public void onChatMediaAutoDownloadProgress(IKandyMessage message, IKandyTransferProgress progress);
    
    /**
     * Chat media autodownload failed
     * @param message the message item towards which the file change is being downloaded
     * @param errorCode the download failure error code
     * @param errorMessage the download failure error message
     */
    public void onChatMediaAutoDownloadFailed(IKandyMessage message, int errorCode, String errorMessage);
    
    /**
     * Chat media autodownload succeed
     * @param message the message item towards which the file change is being downloaded
     * @param fileUri the downloaded file local uri
     */
    public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri fileUri);

    /**
     * <p>Received typing indication</p>
     * @param typingIndicationItem The typing indication item
     * @param sender The user who sent this indication
     * @param receiver The user who received this indication
     */
    public void onUserTypingIndicationReceived(KandyTypingIndicationItem typingIndicationItem, KandyRecord sender, KandyRecord receiver);
}
