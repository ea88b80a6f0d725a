/*
 * Receives the outcome of downloading a chat message's media file and applies it to the message. A
 * progress report replaces the transfer progress held on fileMessageData. Success stores the local
 * file URI and marks the transfer completed, and failure marks it failed. After each update the
 * notification listener, if one was given, is called with the same chat message, so its callbacks
 * see the state already updated.
 */
package com.ixroto.kandy.core.impl;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;
import com.ixroto.kandy.chat.transfer.message.FileMessageData;

final class ChatMediaDownloadListener extends KandyResponseProgressListener {

	final ChatMessage chatMessage;
	final ChatMessageHandler handler;
	final FileMessageData fileMessageData;
	final KandyChatServiceNotificationListener listener;
	
	ChatMediaDownloadListener(ChatMessageHandler handler, ChatMessage chatMessage, FileMessageData fileMessageData, KandyChatServiceNotificationListener listener) {
		this.chatMessage = chatMessage;
		this.handler =  handler;
		this.fileMessageData = fileMessageData;
		this.listener = listener;
	}
	
	@Override
	public void onRequestFailed(int errorStatus, String errorMessage) {
		errorMessage = "Failed to downlaod image thumnbnail with error: " + errorMessage;
		KandyLog.d("KandyMessageHandler", "mdeiaFileDownloadProgressListener "
				+ "Download failed for message with uuid: "
				+ chatMessage.getUUID().toString() + "err:" + errorMessage);

		// The state is set before the listener runs, so a listener that reads the transfer
		// progress sees FAILED. The listener is given the fixed code 20000, not the errorStatus
		// passed in.
		fileMessageData.getTransferProgress().setState(KandyTransferState.FAILED);
		if( null != listener ) { 
			listener.onChatMediaAutoDownloadFailed(chatMessage, 20000, errorMessage);
		}
	}
	
	@Override
	public void onRequestSucceded(Uri fileUri) {
		KandyLog.d("KandyMessageHandler", "mdeiaFileDownloadProgressListener "
				+ "Download succeed for message with uuid: "
				+ chatMessage.getUUID().toString());

		//set the local path of the data into the message
		((FileMessageData)chatMessage.getMediaItem()).setLocalDataUri(fileUri);

		// This runs after the local URI is stored, so when the listener is called the message
		// already carries both the file location and the COMLETED state.
		fileMessageData.getTransferProgress().setState(KandyTransferState.COMLETED);
		
		if( null != listener ) { 
			listener.onChatMediaAutoDownloadSucceded( chatMessage, fileUri);
		}
	}

	@Override
	public void onProgressUpdate(IKandyTransferProgress mediaTransferProgress) {
		KandyLog.d("KandyMessageHandler", "mdeiaFileDownloadProgressListener "
				+ "Downloaded " + mediaTransferProgress + "% for message with uuid: "
				+ chatMessage.getUUID().toString());

		// The cast requires the reported progress to be a TransferProgress instance. That object
		// becomes the one whose state onRequestFailed and onRequestSucceded later set.
		fileMessageData.setTransferProgress((TransferProgress)mediaTransferProgress);
		if( null != listener ) { 
			listener.onChatMediaAutoDownloadProgress( chatMessage, mediaTransferProgress);
		}
	}
}
