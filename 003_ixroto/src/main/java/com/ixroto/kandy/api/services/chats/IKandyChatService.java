package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.common.IKandyPullEvents;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import java.util.ArrayList;

/**
 * <p>Kandy interface for managing IM and SMS.</p> 
 * <p>
 * It allows to send IM and SMS messages using
 * {@link IKandyChatService#sendChat(KandyChatMessage, KandyResponseListener) sendChat} and
 * {@link IKandyChatService#sendSMS(KandySMSMessage, KandyResponseListener) sendSMS} respectively.
 * </p>
 * <p>
 * It allows to mark events as received using
 * {@link IKandyChatService#markAsReceived(ArrayList, KandyResponseListener) markAsReceived()}.
 * It allows to register a {@link KandyChatServiceNotificationListener listener}
 * to receive new IM and SMS messages and IM delivery notifications.
 * </p>
 * <p>
 * It can return {@link IKandyChatService#getSettings() chat settings}.
 * </p>
 */
public interface IKandyChatService extends IKandyPullEvents {

	/**
	 * Registers a {@link KandyChatServiceNotificationListener KandyChatServiceNotificationListener}
	 * to receive chat callbacks.
	 */
	public void registerNotificationListener(KandyChatServiceNotificationListener listener);

	/**
	 * Unregisters a {@link KandyChatServiceNotificationListener KandyChatServiceNotificationListener}
	 * registered with {@link #registerNotificationListener(KandyChatServiceNotificationListener)}.
	 */
	public void unregisterNotificationListener(KandyChatServiceNotificationListener listener);

	/**
	 * Sends a chat message, specified by the KandyChatMessage, 
	 * to a specific user.<br/> 
	 * The KandyRecord specified by the KandyChatMessage should not be of 
	 * a group type.
	 * 
	 * @param message the chat message to send
	 * @param listener calls back to confirm the request receipt or to indicate failure
	 */
	public void sendChat(KandyChatMessage message, KandyResponseListener listener);

	/**
	 * Sends an SMS message, specified by the KandySMSMessage,
	 * to a specific user.<br/>
	 * The KandyRecord specified by the KandySMSMessage should not be of type group.
	 * 
	 * @param message the SMS message to send
	 * @param listener calls back to confirm the request receipt or to indicate failure
	 */
	public void sendSMS(KandySMSMessage message, KandyResponseListener listener);

	/**
	 * Marks a single event as received.
	 *
	 * @deprecated
	 * @param event the event to mark as received
	 * @param listener calls back to confirm the request receipt or to indicate failure
	 */
	@Deprecated
	public void markAsReceived(IKandyEvent event, KandyResponseListener listener);

	/**
	 * Marks events as received, specified by a list of IKandyEvents.
	 *
	 * @param events the events to mark as received
	 * @param listener calls back to confirm the request receipt or to indicate failure
	 */
	public void markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener listener);

	/**
	 * Returns the chat service settings, with which you can adjust the
	 * following:<br/>
	 * - Maximum media (attachments) size (mediaMaxSize).<br/>
	 * - Downloaded media path (downloadMediaPath).
	 * 
	 * @return the chat service settings
	 */
	public KandyChatSettings getSettings();

	/**
	 * Download full media item file asynchronously.
	 *
	 * @param message The Kandy message
	 * @param listener For handling
	 */
	public void downloadMedia(IKandyMessage message, KandyResponseProgressListener listener);

	/**
	 * Download media item thumbnail asynchronously.
	 *
	 * @param message The Kandy message
	 * @param thumbnailSize
	 * @param listener For handling
	 */
	public void downloadMediaThumbnail(IKandyMessage message,
			KandyThumbnailSize thumbnailSize,
			KandyResponseProgressListener listener);

	/**
	 * Cancel file transfer (upload or download)
	 *
	 * @param message the message whose media transfer is canceled
	 * @param listener
	 *            The response listener tracking the status of
	 *            the request
	 */
	public void cancelMediaTransfer(IKandyMessage message, KandyResponseCancelListener listener);
}
