package com.ixroto.kandy.core.model;

import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.core.modules.conference.model.events.ChatEvent;

public interface ChatNotificationHandler {

    /**
     * Passes one chat event on to the given notification listener.
     */
    void notifyChatEvent(ChatEvent event, KandyChatServiceNotificationListener notificationListener);

}
