/*
 * Handles incoming chat messages that carry a file. For image or video media, it first points the
 * message's thumbnail URI at a local path, then either notifies at once when that file is present
 * or requests a thumbnail download with a ThumbnailDownloadListener. Other media types notify
 * straight away. The overridden notifyChatReceived runs the parent's notification and then sets
 * the local data URI, downloading the full media when the file is absent. In this class, the media
 * download starts only after that notification.
 */
package com.ixroto.kandy.core.impl;

import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;
import com.ixroto.kandy.chat.transfer.message.FileMessageData;
import com.ixroto.kandy.core.services.ChatCoreService;

import java.io.File;

/**
 * The Class KandyFileMessageHandler for handling File message.
 */
public final class KandyFileMessageHandler extends ChatMessageHandler {

	private static final String TAG = "KandyFileMessageHandler";

	@Override
	public final void handleMessage(ChatMessage chatMessage, KandyChatServiceNotificationListener chatListener) {
		KandyMessageMediaItemType mediaType = chatMessage.getMediaItem().getMediaItemType();
		// The non-short-circuit | evaluates both comparisons but gives the same result as ||: true
		// only for IMAGE or VIDEO.
		boolean shouldDownloadThumbnail = KandyMessageMediaItemType.IMAGE.equals(mediaType) | KandyMessageMediaItemType.VIDEO.equals(mediaType);
		boolean shouldNotify = false;

		// Log the message id
		if(chatMessage.getUUID() != null) {
			KandyLog.d(TAG, "handleKandyMessage: " + chatMessage.getUUID().toString());
		}

		if (shouldDownloadThumbnail) {

			File thumbnailPathObj = ChatCoreService.getInstance().getDownloadPath(chatMessage, true);
			FileMessageData mediaItem = (FileMessageData) chatMessage.getMediaItem();
			// The thumbnail URI is set before the existence check, so the message carries it
			// whether or not a download is needed.
			mediaItem.setLocalThumbnailUri(Uri.fromFile(thumbnailPathObj));

			// Download thumbnail if it isn't already exist
			if (mediaFileExists(chatMessage, true)) {
				// A thumbnail already on disk allows immediate notification; otherwise this method
				// does not notify, and the ThumbnailDownloadListener is given the message and
				// listener.
				shouldNotify = true;
			} else {
				KandyThumbnailSize thumbnailSize = Kandy.getServices().getChatService().getSettings().getAutoDownloadThumbnailSize();
				KandyCore.getInstance().getModules().getChatModule().downloadThumbnail(chatMessage, thumbnailSize, new ThumbnailDownloadListener(this, chatMessage, chatListener));
			}
		}

		// Thumbnail already exists or isn't needed
		if (shouldNotify || !shouldDownloadThumbnail) {
			// True either when no thumbnail applies or when it already exists; in the download
			// branch neither holds.
			notifyChatReceived(chatMessage, chatListener);
		}
	}

    /**
     * Notify chat received.
     *
     * @param chatMessage  the KandyMessage to notify
     * @param chatListener the chat listener
     */
    @Override
    protected final void notifyChatReceived(ChatMessage chatMessage, KandyChatServiceNotificationListener chatListener) {
        super.notifyChatReceived(chatMessage, chatListener);
        // Media handling runs after the parent's notification, so the message is reported before
        // its file is fetched.
        downloadMediaIfNeeded(chatMessage, chatListener);
    }

	private void downloadMediaIfNeeded(final ChatMessage chatMessage, final KandyChatServiceNotificationListener chatListener) {

		File mediaPathObj = ChatCoreService.getInstance().getDownloadPath(chatMessage, false);

		// Save file path on the message
		FileMessageData mediaItem = (FileMessageData) chatMessage.getMediaItem();
		// The local data URI is set even when no download follows, so an existing file is still
		// linked to the message.
		mediaItem.setLocalDataUri(Uri.fromFile(mediaPathObj));

		// Download file only if needed
		if (!mediaFileExists(chatMessage, false)) {
			KandyLog.d(TAG, "downloadMediaIfNeeded: " + chatMessage.getUUID().toString());
			// A ChatMediaDownloadListener is given the message, the media item and the chat
			// listener for when the download finishes.
			KandyCore.getInstance().getModules().getChatModule().downloadMessageMedia(chatMessage, false, new ChatMediaDownloadListener(this, chatMessage, mediaItem, chatListener));
		} else {
			KandyLog.d(TAG, "downloadMediaIfNeeded: " + chatMessage.getUUID().toString() + " already exist no need to download");
		}
	}

}
