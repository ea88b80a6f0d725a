package com.ixroto.kandy.watchdog;

import com.ixroto.kandy.http.scheduler.Scheduler;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.http.JsonResponseListener;

/**
 * This class extends WatchdogBase and implements the variable ping logic
 * it pings using the min interval till it succeeds then it will raise it by step till it will
 * reach the max interval or till it will fail, if it fail it will step down in interval and so on
 */
public final class VariableWatchdog extends WatchdogBase {

    private final int successThreshold = 3;
    private final int failThreshold = 3;
    private int currentInterval;
    private boolean locked;
    private int successCounter;
    private int failCounter;

    int minInterval;
    int intervalStep;
    int maxInterval;

    /**
     * Construct a watchdog that supports variable interval, increasing on success
     * and decreasing on failure
     *
     * @param connection Implements ping
     * @param alarmScheduler The scheduler to use for pinging
     * @param event The event to ping (in json)
     * @param minInterval The default ping interval
     * @param maxInterval The maximum to raise the ping interval
     */
    public VariableWatchdog(JsonResponseListener connection, Scheduler alarmScheduler,
                            IKandyEvent event,
                            int minInterval, int maxInterval) {
        super(connection, alarmScheduler, event);

        KandyLog.d("VariableWatchdog", "watch dog creation");
        this.currentInterval = minInterval;
        // The step starts at 10000 ms. Each raise below the max replaces it with the new interval,
        // so the interval roughly doubles.
        this.intervalStep = 10000;
        this.maxInterval = maxInterval;
        this.minInterval= minInterval;
        this.locked=false;
    }

    @Override
    protected final int getPingInterval() {
        KandyLog.d("VariableWatchdog","getCurrentPingInterval: "+currentInterval);
        return currentInterval;
    }

    @Override
    public final synchronized void runPinger() {
        KandyLog.d("VariableWatchdog", "Watchdog: runPinger");

        // The flag is checked while holding the lock on this, so no ping thread is started once
        // paused.
        if (paused) {
            KandyLog.w("VariableWatchdog", "Watchdog: runPinger: WD is paused. Not sending Ping..");
            return;
        }

        super.runPinger();
    }

    /**
     * This method will be called when ping success
     * The Logic explained in class summary
     */
    @Override
    protected final void onPingSuccess() {
        KandyLog.v("VariableWatchdog","VariableWatchdog: onPingSuccess:");
        if (inCall) {
            KandyLog.v("VariableWatchdog", "VariableWatchdog: Ping Success: Watchdog is in call status the interval wont change");
            // The interval is fixed at 5000 ms while in a call. It is not rescheduled here; the
            // value is picked up the next time getPingInterval() is read.
            currentInterval = 5000;
        } else if (!locked) {
            KandyLog.v("VariableWatchdog", "VariableWatchdog: SuccessCounter");
            successCounter++;
            if (successCounter >= successThreshold) {

                failCounter=0;
                if (currentInterval == maxInterval) {
                    KandyLog.v("VariableWatchdog","VariableWatchdog: Maximum has succeeded locking on "+currentInterval );
                    locked=true;
                } else {
                    // Example with min 10000 and max 60000: 10000 -> 20000 (step 20000) -> 40000
                    // (step 40000) -> clamped to 60000, then locked at the next threshold.
                    if (currentInterval + intervalStep >= maxInterval) {
                        currentInterval = maxInterval;
                    } else {
                        currentInterval = currentInterval + intervalStep;
                        intervalStep=currentInterval;
                    }
                    KandyLog.v("VariableWatchdog","VariableWatchdog: SuccessCounter="+successCounter+" . Increasing interval to "+currentInterval);
                    // Restarting at 1 rather than 0 means later raises need only two more
                    // successes.
                    successCounter = 1;
                    // Rescheduling makes the raised interval take effect immediately.
                    schedulePing(currentInterval);
                }
            } else {
                KandyLog.v("VariableWatchdog","VariableWatchdog: SuccessCounter="+successCounter);
            }
        } else {
            KandyLog.v("VariableWatchdog","VariableWatchdog: onPingSuccess: Watchdog is locked. current interval="+currentInterval);
        }


        super.onPingSuccess();
    }

    /**
     * This method will be called when ping failed
     * The Logic explained in class summary
     */
    @Override
    protected final void onPingFailed() {
        KandyLog.w("VariableWatchdog", "VariableWatchdog: onPingFailed: Locking ..");

        // Every failure locks the interval and steps it down once.
        pause();

        if (!locked) {
            failCounter++;
            if (failCounter >= failThreshold) {
                pause();
            } else {
                KandyLog.v("VariableWatchdog", "VariableWatchdog: onConnectionError: FailsCounter=" + failCounter);
            }
        }


        super.onPingFailed();
    }

    /**
     * Locks the interval and reduces it by one step if it stays above the minimum
     */
    private void pause() {
        // Unlike the private pause() in WatchdogBase, this does not stop pinging; it only changes
        // interval state. After construction, locked is never set back to false in this class, so
        // once locked the success path stops changing the interval.
        locked = true;

        // The lower value is not rescheduled here; it is used when resume() next reads
        // getPingInterval(). Example: 60000 with step 40000 drops to 20000 when min is 10000 or
        // less.
        if (currentInterval - intervalStep >= minInterval) {
            currentInterval = currentInterval - intervalStep;
            KandyLog.v("VariableWatchdog", "VariableWatchdog: lockInterval: FailsCounter=" + failCounter+" . Decreasing interval to "+currentInterval);
        } else {
            KandyLog.v("VariableWatchdog", "VariableWatchdog: lockInterval: FailsCounter=" + failCounter+" .  but current interval("+currentInterval+") can not be decreased below the minimum");
        }
        failCounter = 0;
    }

}
