/*
 * Contract for the component that takes one incoming chat message at a time and notifies the chat
 * notification listener about it.
 */
package com.ixroto.kandy.core.impl;

import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.chat.transfer.message.ChatMessage;

/**
 * Processes one received chat message and reports it through the listener.
 */
public interface MessageDispatcher {

	void handleMessage(ChatMessage chatMessage, KandyChatServiceNotificationListener listener);
}
