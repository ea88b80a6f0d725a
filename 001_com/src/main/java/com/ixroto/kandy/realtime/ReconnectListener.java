/*
 * Callbacks from ReconnectScheduler: a scheduled attempt fires, or the sequence runs out.
 */
package com.ixroto.kandy.realtime;

public interface ReconnectListener {
    void onReconnectAttempt();
    void onReconnectAborted();
}
