/*
 * Contract for delivering a received chat message, with its media handled, to a notification
 * listener.
 */
package com.ixroto.kandy.eventhandling;

import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.chat.media.ChatMessage;

public interface MessageHandler {

	public void handleMessage(ChatMessage message, KandyChatServiceNotificationListener messageNotify);
}
