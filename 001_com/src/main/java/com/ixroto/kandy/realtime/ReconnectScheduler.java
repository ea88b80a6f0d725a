/*
 * Spaces out reconnect attempts for a ReconnectListener using a back-off table and a single
 * java.util.Timer. Each scheduleReconnectAttempt call picks a delay from the current attempt
 * count, counts the attempt and replaces any pending task, so at most one attempt is queued. Once
 * the table runs out, it resets the count and reports an abort instead. Callers reset the count
 * with resetRetryCounter after a success, so the next failure starts again at the shortest delay.
 */
package com.ixroto.kandy.realtime;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Timer;
import java.util.TimerTask;

public class ReconnectScheduler {
    private final static String TAG = ReconnectScheduler.class.getSimpleName();

    /**
     * Delays in milliseconds; getNextDelay maps attempt counts onto these entries, so 50 ms, 1 s
     * and 2 min are the only delays used.
     */
    private static final int[] reconnectDelays = { 50, 1*1000, 2*60*1000, 2*60*1000, 2*60*1000, 2*60*1000, 2*60*1000 };

    private Timer timer;
    private TimerTask reconnectTask;
    /**
     * Number of attempts scheduled since the last reset; it is zero again after an abort.
     */
    private int attemptCount;

    public ReconnectScheduler() {
        timer = new Timer();
    }

    public void scheduleReconnectAttempt(final ReconnectListener listener) {
        KandyLog.d(TAG, "scheduleReconnectAttempt:  ");
        if(listener == null) {
            return;
        }

        int nextDelay = getNextDelay();

        // Worked sequence: counts 0 and 1 get 50 ms, 2 through 60 get 1 s and 61 through 65 get 2
        // min, so 66 attempts are scheduled and the 67th call aborts.
        if(nextDelay < 0) {
            attemptCount = 0;
            listener.onReconnectAborted();
        } else {
            attemptCount++;

            // Cancelling the pending task keeps a second call from queuing two attempts; the
            // earlier attempt is dropped but still counted.
            if(reconnectTask != null) {
                reconnectTask.cancel();
            }

            reconnectTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread, so onReconnectAttempt is called there rather
                    // than on the thread that scheduled it.
                    reconnectTask = null;
                    listener.onReconnectAttempt();
                }
            };

            timer.schedule(reconnectTask, nextDelay);
        }
    }

    /**
     * 1. the first two attempts are made almost at once
     * 2. the attempts up to the 60th follow every second
     * 3. the next five attempts wait 2 minutes each
     * 4. after that the reconnect attempts are aborted
     */
    private int getNextDelay() {
        int delay = -1;
        if(attemptCount < 2) {
            // 50ms
            delay = reconnectDelays[0];
        } else if(attemptCount <= 60) {
            // 1 sec
            delay = reconnectDelays[1];
        } else if(attemptCount == 61) {
            // 2 min
            delay = reconnectDelays[2];
        } else if(attemptCount == 62) {
            // 2 min
            delay = reconnectDelays[3];
        } else if(attemptCount == 63) {
            // 2 min
            delay = reconnectDelays[4];
        } else if(attemptCount == 64) {
            // 2 min
            delay = reconnectDelays[5];
        } else if(attemptCount == 65) {
            // 2 min
            delay = reconnectDelays[5];
        }

        return delay;
    }

    public void resetRetryCounter() {
        KandyLog.d(TAG, "resetRetryCounter:  ");
        attemptCount = 0;
    }
}
