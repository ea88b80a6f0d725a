/*
 * Adapts the ping interval of the base watchdog to ping outcomes. Starting at the minimum, each
 * run of three successes outside a call and while unlocked raises the interval by a step, and that
 * step then becomes the new interval, capped at the maximum. A failure locks the interval and
 * lowers it by the current step when the result stays at or above the minimum; once locked,
 * successes no longer change it. Raised intervals go to schedulePing at once, while the base class
 * reads getPingInterval on resume. Pings are skipped while paused.
 */
package com.ixroto.kandy.http.watchdog;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.http.ResultCallback;
import com.ixroto.kandy.http.scheduler.Scheduler;

/**
 * Watchdog that pings the server and changes its behavior depending on pings replay
 */
public class VariableWatchdog extends WatchdogBase {

    /**
     * TAG of the sub-class
     */
    private static final String TAG2 = VariableWatchdog.class.getSimpleName();

    private final int successThreshold = 3;

    private final int failureThreshold = 3;

    private int interval;

    /**
     * Starts at 10 seconds and is set to the new interval after each raise below the cap, so each
     * raise doubles the interval.
     */
    int step;

    private int successCounter;

    private int failureCounter;

    int minInterval;

    int maxInterval;

    /**
     * Set on reaching the maximum or on any failure; only the constructor clears it.
     */
    private boolean locked;

    public VariableWatchdog(ResultCallback connection, Scheduler scheduler, IKandyEvent pingEvent, int minPingInterval,
            int maxPingInterval) {
        super(connection, scheduler, pingEvent);

        KandyLog.d(TAG2, "watch dog creation");

        interval = minPingInterval;

        step = 10 * 1000;

        maxInterval = maxPingInterval;

        minInterval = minPingInterval;

        locked = false;
    }

    /**
     * Get current interval to ping
     *
     * @return interval current interval
     */
    protected int getPingInterval() {
        KandyLog.d(TAG2, "getCurrentPingInterval: " + interval);

        return interval;
    }

    @Override
    public synchronized void runPinger() {
        KandyLog.d(TAG2, "Watchdog: runPinger");

        // Checked inside this synchronized method before the base spawns a ping thread, so a
        // paused watchdog sends nothing.
        if (paused) {
            KandyLog.w(TAG2, "Watchdog: runPinger: WD is paused. Not sending Ping..");
            return;
        }

        super.runPinger();
    }

    /**
     * Implementation of WatchdogBase's method onPingSuccess.
     */
    protected void onPingSuccess() {
        KandyLog.v(TAG2, "VariableWatchdog: onPingSuccess:");

        if (inCall) {
            KandyLog.v(TAG2, "VariableWatchdog: Ping Success: Watchdog is in call status the interval wont change");
            // In a call the interval becomes 5000 ms and the counters stay untouched; nothing is
            // rescheduled here, so the value is used at the next schedulePing, such as on resume.
            interval = 5000;
        } else if (!locked) {
            KandyLog.v(TAG2, "VariableWatchdog: SuccessCounter");
            successCounter++;

            if (successCounter >= successThreshold) {
                failureCounter = 0;

                if (interval == maxInterval) {
                    KandyLog.v(TAG2, "VariableWatchdog: Maximum has succeeded locking on " + interval);
                    locked = true;
                } else {
                    // Example with min 30000 and max 300000: 30000 to 40000 (step 40000), to
                    // 80000, to 160000; then 160000+160000 reaches the cap, so the interval is set
                    // to 300000 and step stays 160000.
                    if (interval + step >= maxInterval) {
                        interval = maxInterval;
                    } else {
                        interval += step;
                        step = interval;
                    }
                    KandyLog.v(TAG2, "VariableWatchdog: SuccessCounter=" + successCounter + " . Increasing interval to "
                            + interval);
                    // Restarts at 1, not 0, so after the first raise only two more successes
                    // trigger the next one.
                    successCounter = 1;

                    schedulePing(interval);
                }

            } else {
                KandyLog.v(TAG2, "VariableWatchdog: SuccessCounter=" + successCounter);
            }
        } else {
            KandyLog.v(TAG2, "VariableWatchdog: onPingSuccess: Watchdog is locked. current interval=" + interval);
        }

        // Listeners are notified after the interval logic, whether locked, in a call or not.
        super.onPingSuccess();
    }

    /**
     * Implementation of WatchdogBase's method onPingFailure.
     */
    protected void onPingFailed() {
        KandyLog.w(TAG2, "VariableWatchdog: onPingFailed: Locking ..");

        // lockInterval sets locked first, so countFailure finds it locked and failureCounter stays
        // at the 0 that lockInterval left.
        lockInterval();
        countFailure();

        super.onPingFailed();
    }

    /**
     * Counts a failure while not locked and locks the interval once the threshold is reached
     */
    private void countFailure() {

        if (!locked) {

            failureCounter++;

            if (failureCounter >= failureThreshold) {
                lockInterval();
            } else {
                KandyLog.v(TAG2, "VariableWatchdog: onConnectionError: FailsCounter=" + failureCounter);
            }
        }
    }

    /**
     * Lock the ping to a specific interval
     */
    private void lockInterval() {
        locked = true;
        // Example: after the clamp above, 300000-160000 gives 140000, which is at least 30000;
        // right after a normal raise, interval equals step, so the difference is 0.
        if (interval - step >= minInterval) {
            interval = interval - step;
            KandyLog.v(TAG2, "VariableWatchdog: lockInterval: FailsCounter=" + failureCounter
                    + " . Decreasing interval to " + interval);
        } else {
            KandyLog.v(TAG2, "VariableWatchdog: lockInterval: FailsCounter=" + failureCounter + " . "
                    + " but current interval(" + interval + ") can not be decreased below the minimum");
        }

        // The lowered interval is not passed to schedulePing here; getPingInterval returns it on
        // the next resume.
        failureCounter = 0;
    }

}
