/*
 * Events a WebSocket connection reports: open, close with code and reason, failure, and a batch of
 * received events.
 */
package com.ixroto.kandy.realtime;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

public interface SocketListener {
    void onSocketConnected();
    void onSocketDisconnected(int code, String reason, boolean remote);
    void onSocketFailed(Exception error);
    void onMessagesReceived(ArrayList<IKandyEvent> events);
}
