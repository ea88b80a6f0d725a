/*
 * Response listener that receives the parsed chat events as a list, in addition to the base
 * success and failure callbacks.
 */
package com.ixroto.kandy.chats.response;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

public abstract class ChatMessagesResponseListener extends KandyBaseResponseListener {
    public abstract void onEventsReceived(ArrayList<IKandyEvent> events);
}
