package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * KandyChatServiceNotificationListener allows receiving notifications for IM and
 * SMS by registering to it with the method
 * {@link IKandyChatService#registerNotificationListener(KandyChatServiceNotificationListener listener)
 * registerNotificationListener}.
 */
public interface KandyChatServiceNotificationListener {
	/**
	 * Callback for IM and SMS messages arrived notifications.
	 *
	 * @param message for IM or SMS incoming message
	 * @param type notification receive type
	 */
	public void onChatReceived(IKandyMessage message, KandyRecordType type);

	/**
	 * Callback for IM delivered acknowledgment arrived notifications.
	 *
	 * @param deliverAck The Kandy delivery ack
	 */
	public void onChatDelivered(KandyDeliveryAck deliverAck);

    /**
     * Callback invoked when media attachment auto-download finished
     * successfully.
     * 
     * @param message the message with media to download
     * @param localFileUri the local file uri stored
     */
	public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri localFileUri);

    /**
     * Callback invoked for new incoming progress when transferring media.<br/>
     * The application can get up to date transfer information using the
     * appropriate {@link IKandyTransferProgress} getter methods.
     * 
     * @param message the message with media to download
	 * @param progress the transfer progress for the download
     */
    public void onChatMediaAutoDownloadProgress(IKandyMessage message,
			IKandyTransferProgress progress);

	/**
	 * Callback invoked when media attachemnt is failed to be downloaded successfully.
	 *
	 * @param msg IM with corresponding media attachment.
	 * @param errorCode
	 * @param errorMessage
	 */
	public void onChatMediaAutoDownloadFailed(IKandyMessage msg, int errorCode, String errorMessage);

 }
