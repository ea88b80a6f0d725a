/*
 * Declares one operation that hands a single chat event to a chat-service notification listener.
 */
package com.ixroto.kandy.core.model;

import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;

public interface ChatNotificationHandler {

    void notifyChatEvent(AbstractChatEvent event, KandyChatServiceNotificationListener notificationListener);

}
