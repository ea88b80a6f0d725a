/*
 * Decides how a received chat message reaches the notification listener, and provides the download
 * helpers used for media messages. handleMessage checks for a media item, sends media types to a
 * new MediaMessageHandler and reports any other type straight to onChatReceived. downloadThumbnail
 * and downloadMedia start asynchronous downloads through the chat module. In their callbacks they
 * store the resulting local URI and transfer state on the message's FileItem before notifying the
 * listener. Both cast the media item to FileItem, so they expect file-based media.
 */
package com.ixroto.kandy.eventhandling;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.chat.media.FileItem;

public class DefaultMessageHandler implements MessageHandler {

	private static final String TAG = DefaultMessageHandler.class.getSimpleName();

	/**
	 * Success and failure both end in onChatReceived, so the listener gets the message once either
	 * way. On failure, any local thumbnail URI set before the download is cleared to null.
	 * Progress is only logged.
	 */
	protected void downloadThumbnail(final ChatMessage message, KandyThumbnailSize thumbnailSize, final KandyChatServiceNotificationListener messageNotify) {
		KandyCore.getInstance().getModules().getChatModule().downloadThumbnail(message, thumbnailSize, new KandyResponseProgressListener() {

			@Override
			public void onRequestFailed(int responseCode, String err) {
				String errorMsg = "Failed to downlaod image thumnbnail with error: " + err;
				KandyLog.e(TAG, "onRequestFailed: " + errorMsg);

				FileItem fileItem = (FileItem) message.getMediaItem();
				fileItem.setLocalThumbnailUri(null);

				if (messageNotify != null) {
					messageNotify.onChatReceived(message, message.getRecipient().getType());
				}

			}

			@Override
			public void onRequestSucceded(Uri fileUri) {
				KandyLog.d(TAG, "onRequestSucceded: fileUri: " + fileUri);
				FileItem fileItem = (FileItem) message.getMediaItem();
				fileItem.setLocalThumbnailUri(fileUri);

				if (messageNotify != null) {
					messageNotify.onChatReceived(message, message.getRecipient().getType());
				}

			}

			@Override
			public void onProgressUpdate(IKandyTransferProgress progress) {
				KandyLog.d(TAG, "onProgressUpdate: progress: " + progress);
			}
		});

	}

	/**
	 * Keeps the FileItem's transfer progress current on each progress callback and sets its state
	 * to COMLETED or FAILED at the end. Each step is forwarded to the matching auto-download
	 * callback of the listener when one is given.
	 */
	protected void downloadMedia(final ChatMessage message, final KandyChatServiceNotificationListener messageNotify) {
		final FileItem fileItem = (FileItem) message.getMediaItem();
		KandyCore.getInstance().getModules().getChatModule().downloadMessageMedia(message, false, new KandyResponseProgressListener() {

			@Override
			public void onRequestFailed(int responseCode, String err) {
				KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Download failed for message with uuid: " + message.getUUID().toString());

				String errorMsg = "Failed to downlaod image thumnbnail with error: " + err;
				fileItem.getTransferProgress().setState(KandyTransferState.FAILED);
				if (messageNotify != null) {
					messageNotify.onChatMediaAutoDownloadFailed(message, 20000, errorMsg);
				}
			}

			@Override
			public void onRequestSucceded(Uri fileUri) {
				KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Download succeed for message with uuid: " + message.getUUID().toString());
				FileItem fileItem = (FileItem) message.getMediaItem();
				fileItem.setLocalDataUri(fileUri);
				fileItem.getTransferProgress().setState(KandyTransferState.COMLETED);
				if (messageNotify != null) {
					messageNotify.onChatMediaAutoDownloadSucceded(message, fileUri);
				}

			}

			@Override
			public void onProgressUpdate(IKandyTransferProgress progress) {
				KandyLog.d(TAG, "mdeiaFileDownloadProgressListener Downloaded " + progress + "% " + "for message with uuid: " + message.getUUID().toString());
				// Replaces the stored progress object with the reported one; the cast requires the
				// chat module to report TransferProgress instances.
				fileItem.setTransferProgress((TransferProgress) progress);

				if (messageNotify != null) {
					messageNotify.onChatMediaAutoDownloadProgress(message, progress);
				}
			}
		});

	}

	@Override
	public void handleMessage(ChatMessage message, KandyChatServiceNotificationListener messageNotify) {
		KandyLog.d(TAG, "handleKandyMessage: message: " + message);
		IKandyMediaItem kandyMediaItem = message.getMediaItem();
		if (kandyMediaItem == null) {
			KandyLog.e(TAG, "handleKandyMessage: media item is null ");
			// Kandy log level 5 is verbose
			if (Kandy.getKandyLog().getLogLevel() == 5) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Context appContext = Kandy.getApplicationContext();
						Toast.makeText(appContext, "WRONG message format recieved", Toast.LENGTH_LONG).show();
					}
				});
			}
			return;
		}
		// Every listed media type, UNKNOWN included, goes to MediaMessageHandler; only types
		// outside this list are reported directly to onChatReceived.
		switch (kandyMediaItem.getMediaItemType()) {
		case FILE:
		case VIDEO:
		case IMAGE:
		case CONTACT:
		case AUDIO:
		case UNKNOWN:
			MediaMessageHandler mediaMessageHandler = new MediaMessageHandler();
			mediaMessageHandler.handleMessage(message, messageNotify);
			break;

		default:
			messageNotify.onChatReceived(message, message.getRecipient().getType());
			break;
		}

	}

}
