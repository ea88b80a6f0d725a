/*
 * Handles chat messages carrying media by pointing the FileItem at local file paths and starting
 * downloads of the thumbnail and the media data. Image, contact and video messages also get a
 * thumbnail download, and their listener notification arrives from that download's callbacks.
 * Other media types are reported to onChatReceived right away.
 */
package com.ixroto.kandy.eventhandling;

import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.chat.media.FileItem;
import com.ixroto.kandy.providers.rest.account.ChatService;

import java.io.File;

public class MediaMessageHandler extends DefaultMessageHandler {

	private static final String TAG = MediaMessageHandler.class.getSimpleName();

	@Override
	public void handleMessage(ChatMessage message, KandyChatServiceNotificationListener messageNotify) {
		KandyMessageMediaItemType mediaItemType = message.getMediaItem().getMediaItemType();
		boolean isImage = false, isVideo = false, isContact = false;
		boolean isSmallThumbnail = false;
		isImage = KandyMessageMediaItemType.IMAGE.equals(mediaItemType);
		isContact = KandyMessageMediaItemType.CONTACT.equals(mediaItemType);
		isVideo = KandyMessageMediaItemType.VIDEO.equals(mediaItemType);
		if (isImage | isContact | isVideo) {

			// The local thumbnail URI is set before the download starts; the thumbnail callbacks
			// later overwrite it with the downloaded URI, or clear it on failure.
			File downloadedMediaFile = ChatService.getInstance().getDownloadedMediaFile(message, true);
			FileItem fileItem = (FileItem) message.getMediaItem();
			fileItem.setLocalThumbnailUri(Uri.fromFile(downloadedMediaFile));

			if (!isSmallThumbnail) {
				downloadThumbnail(message, Kandy.getServices().getChatService().getSettings().getAutoDownloadThumbnailSize(), messageNotify);
			}
		}

		// Every media type gets a local data URI and a media download, whose callbacks update
		// progress and state.
		File downloadedMediaFile = ChatService.getInstance().getDownloadedMediaFile(message, false);
		FileItem fileItem = (FileItem) message.getMediaItem();
		fileItem.setLocalDataUri(Uri.fromFile(downloadedMediaFile));
		boolean isSmallFile = false;
		if (!isSmallFile) {
			KandyLog.d(TAG, "handleKandyMessage: " + message.getUUID().toString());
			downloadMedia(message, messageNotify);
		}
		// Messages with a thumbnail are reported from the thumbnail download callbacks
		if ((isSmallThumbnail || !(isImage | isContact | isVideo)) && messageNotify != null) {
			messageNotify.onChatReceived(message, message.getRecipient().getType());
		}
	}
}
