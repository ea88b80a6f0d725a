/*
 * Routes an incoming chat message by the type of its media item. A file, video, image, contact,
 * audio or unknown item goes to a new KandyFileMessageHandler. Any other type is treated as text
 * and passed straight to the listener's onChatReceived. A message with no media item is logged and
 * dropped. notifyChatReceived is also called by the thumbnail download listener once a thumbnail
 * attempt ends.
 */
package com.ixroto.kandy.core.impl;

import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;
import com.ixroto.kandy.chat.transfer.message.FileMessageData;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;

public class ChatMessageHandler implements MessageDispatcher {
	
	
	@Override
	public void handleMessage(final ChatMessage chatMessage, KandyChatServiceNotificationListener listener) {
		KandyLog.d("KandyMessageHandler", "handleKandyMessage: message: " + chatMessage);
		
		
		
		IKandyMediaItem mediaItem = chatMessage.getMediaItem();
		if (mediaItem == null) {
			KandyLog.e("KandyMessageHandler", "handleKandyMessage: media item is null ");
			// The toast appears only when the log level equals 5. Posting through a Handler bound
			// to the main looper runs the toast there, whatever thread calls handleMessage.
			if (Kandy.getKandyLog().getLogLevel() == 5) {
				android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Kandy.getApplicationContext(), "WRONG message format recieved", Toast.LENGTH_LONG).show();
					}
				});
				
			}
			// Returning here means the listener is never told about a message that has no media
			// item.
			return;
		}
		boolean isFileMessage = false;
		switch( mediaItem.getMediaItemType() ) {
		case FILE:
		case VIDEO:
		case IMAGE:
		case CONTACT:
		case AUDIO:
		case UNKNOWN:
			// Any type not listed here keeps isFileMessage false and takes the text path below.
			isFileMessage = true;
			// fall through
		default:
			break;
		}
		
		//handle file item
		if( isFileMessage ) {
			KandyFileMessageHandler kandyFileMessageHandler = new KandyFileMessageHandler();
			kandyFileMessageHandler.handleMessage(chatMessage, listener);
		}
		else { //text only
			//send message to the UI
			notifyChatReceived(chatMessage, listener);
		}
	}
	
	/**
	 * Casts the media item to FileMessageData, so the message must carry one. Reports whether the
	 * local thumbnail file or the local data file exists, by resolving its URI through
	 * StorageHelper.
	 */
	protected static boolean mediaFileExists(final ChatMessage chatMessage, boolean thumbnail) {
		
		File file = null;
		Uri localDataUri;
		if (thumbnail) {
			StorageHelper.getInstance();	
			localDataUri = ((FileMessageData)chatMessage.getMediaItem()).getLocalThumbnailUri();
			
			file = StorageHelper.getInstance().getFileFromUri(localDataUri);
		} else {
			localDataUri = ((FileMessageData)chatMessage.getMediaItem()).getLocalDataUri();
			// A message whose data has no local URI counts as missing without asking
			// StorageHelper.
			if (localDataUri == null )
				return false;
			StorageHelper.getInstance();
			file = StorageHelper.getInstance().getFileFromUri(localDataUri);
		}
		if (file.exists())  {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Handle notifications in case of reception succeed.
	 * @param message
	 * @param listener
	 */
	protected void notifyChatReceived(ChatMessage message, KandyChatServiceNotificationListener listener) {
		if (null != listener) {
			// Nothing is sent when listener is null. Otherwise the message goes out with its
			// recipient's type, so getRecipient must not return null.
			listener.onChatReceived(message, message.getRecipient().getType());
		}
	}
}
