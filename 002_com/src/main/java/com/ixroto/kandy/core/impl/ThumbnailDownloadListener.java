/*
 * Completes delivery of a received chat message once its thumbnail download ends. Success stores
 * the local thumbnail URI on the message's FileMessageData, and failure clears it to null. In both
 * cases the message is then passed to ChatMessageHandler.notifyChatReceived. Progress reports are
 * only logged, so the listener hears about the message once, after the thumbnail outcome is known.
 */
package com.ixroto.kandy.core.impl;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;
import com.ixroto.kandy.chat.transfer.message.FileMessageData;

final class ThumbnailDownloadListener extends KandyResponseProgressListener {
	
	final ChatMessageHandler            handler;
	final ChatMessage                   chatMessage;
	final KandyChatServiceNotificationListener listener;

	ThumbnailDownloadListener(ChatMessageHandler handler, ChatMessage chatMessage, KandyChatServiceNotificationListener listener) {
		
		this.chatMessage = chatMessage;
		this.handler     = handler;
		this.listener    = listener;
	}

	@Override
	public void onRequestFailed(int errorStatus, String errorMessage) {
		errorMessage = "Failed to downlaod image thumnbnail with error: " + errorMessage;
		KandyLog.e("KandyMessageHandler", "onRequestFailed: " + errorMessage);
		// The item is cast to FileMessageData and its thumbnail URI cleared before notifying, so
		// the delivered message carries no thumbnail location.
		IKandyMediaItem item = chatMessage.getMediaItem();
		((FileMessageData)item).setLocalThumbnailUri(null);
		handler.notifyChatReceived(chatMessage, listener);
	}
	
	@Override
	public void onRequestSucceded(Uri fileUri) {
		KandyLog.d("KandyMessageHandler", "onRequestSucceded: fileUri: " + fileUri);
		IKandyMediaItem item = chatMessage.getMediaItem();
		((FileMessageData)item).setLocalThumbnailUri(fileUri);
		// The listener is notified only after the URI is set, so it receives the message with its
		// thumbnail location in place.
		handler.notifyChatReceived(chatMessage, listener);
	}

	@Override
	public void onProgressUpdate(IKandyTransferProgress mediaTransferProgress) {
		KandyLog.d("KandyMessageHandler", "onProgressUpdate: progress: "
				+ mediaTransferProgress);
	}
}
