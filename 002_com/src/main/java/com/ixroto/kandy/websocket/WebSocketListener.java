package com.ixroto.kandy.websocket;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

/**
 * Provides callback when receiving events from the web socket.
 * @see WebSocketConnection
 */
public interface WebSocketListener {
     /**
      * events holds at most one element, or is null when the parser rejected the frame.
      */
     void onMessagesReceived(ArrayList<IKandyEvent> events);
     void onSocketConnected();
     void onSocketDisconnected(int code, String reason, boolean remote);
     void onSocketFailedWithError(Exception ex);
}
