/*
 * Schedules reconnect attempts on a single Timer, choosing a delay from the retry count and
 * calling the listener back on the timer's thread. At most one attempt is pending, because
 * scheduling again cancels it. After too many retries the counter resets and the listener is told
 * to give up.
 */
package com.ixroto.kandy.websocket;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Timer;
import java.util.TimerTask;

final public class ReconnectStrategy {

    // Delays in milliseconds before a reconnect attempt, picked by the retry count
    private final static int[] delays = {50, 1000, 2 * 60 * 1000, 2 * 60 * 1000, 2 * 60 * 1000, 2 * 60 * 1000, 2 * 60 * 1000};

    private int retryCount;
    private Timer timer;
    private TimerTask pendingTask;

    public ReconnectStrategy() {
        timer = new Timer();
    }

    public synchronized void scheduleReconnect(final ReconnectListener listener) {
        KandyLog.d("KandyWebSocketReconnectStrategy", "scheduleReconnectAttempt:  ");

        if (listener == null) {
            return;
        }

        // Example: counts 0 and 1 wait 50 ms, 2 through 60 wait 1000 ms, and 61 through 65 wait
        // two minutes; 66 or more keep -1 and abort.
        int delay = -1;
        if (retryCount < 2) {
            delay = delays[0];
        } else if (retryCount <= 60) {
            delay = delays[1];
        } else if (retryCount == 61) {
            delay = delays[2];
        } else if (retryCount == 62) {
            delay = delays[3];
        } else if (retryCount == 63) {
            delay = delays[4];
        } else if (retryCount == 64) {
            delay = delays[5];
        } else if (retryCount == 65) {
            delay = delays[5];
        }


        // no more attempts left: reset the counter and give up
        if (delay < 0) {
            retryCount = 0;
            listener.onReconnectAborted();
            return;
        }

        retryCount++;

        if (pendingTask != null) {
            pendingTask.cancel();
        }

        pendingTask = new TimerTask() {
            @Override
            public void run() {
                // Cleared before the callback so that a later schedule call does not try to cancel
                // a task that already ran.
                pendingTask = null;
                listener.onReconnectAttempt();
            }
        };

        timer.schedule(pendingTask, delay);
    }

    public void resetRetryCounter() {
        KandyLog.d("KandyWebSocketReconnectStrategy", "resetRetryCounter:  ");
        retryCount = 0;
    }
}
