/*
 * Callbacks that ReconnectStrategy fires when a timed attempt runs or when retries run out.
 */
package com.ixroto.kandy.websocket;

public interface ReconnectListener {
    void onReconnectAttempt();
    void onReconnectAborted();
}
