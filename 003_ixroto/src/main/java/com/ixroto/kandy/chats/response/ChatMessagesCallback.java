/*
 * Callback contract for receiving a batch of parsed chat events.
 */
package com.ixroto.kandy.chats.response;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

public interface ChatMessagesCallback {
    void onEventsReceived(ArrayList<IKandyEvent> events);
}
