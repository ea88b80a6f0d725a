package com.ixroto.kandy.http.watchdog;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.http.ResultCallback;
import com.ixroto.kandy.http.scheduler.Scheduler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

/**
 * Watchdog that pings the server every pingInterval milliseconds
 */
public abstract class WatchdogBase extends Observable implements Watchdog {

    private static final String TAG = WatchdogBase.class.getSimpleName();

    /**
     * Set to true while the watchdog is paused
     */
    protected boolean paused;

    /**
     * In call status flag
     */
    protected boolean inCall = false;

    /**
     * Set to true when ping fails once and it is sent once again
     */
    private boolean failedOnce = false;

    /**
     * Set to true when replay agains ping is received
     */
    private boolean gotPingReply = false;

    /**
     * Timestamp of last ping sent
     */
    private long pingSentTime = 0;

    /**
     * Timeout of ping
     */
    private int pingTimeout;

    protected Scheduler scheduler;

    /**
     * Set of listeners on result Ping
     */
    private Set<WatchdogListener> listeners;

    /**
     * Lock used to wait until notification for ping or timeout is received
     */
    private Object lock = new Object();

    /**
     * Notification event specified for this Ping implementation
     */
    private IKandyEvent pingEvent;

    /**
     * Result callback to that will be used to send the ping
     */
    private ResultCallback connection;

    /**
     * CTOR
     *
     * @param connection callback used to send the response
     * @param scheduler  schedule used to schedule pings
     * @param pingEvent  event that will be used for the ping
     */
    public WatchdogBase(ResultCallback connection, Scheduler scheduler, IKandyEvent pingEvent) {
        // Each wait for a reply lasts up to 10000 ms; resume() resets it to the same value.
        this.pingTimeout = 10000;
        this.pingEvent = pingEvent;
        this.connection = connection;
        this.scheduler = scheduler;

        // Watchdog is not running when this is created
        paused = true;
    }

    /**
     * Call {@link #pause()} and then {@link Scheduler#destroy()}
     */
    public void destroy() {
        KandyLog.d(TAG, "destroy: ");

        // Pausing first cancels the schedule and wakes any pinger thread still waiting, before the
        // scheduler releases its receiver.
        pause();

        scheduler.destroy();
    }

    /**
     * Pause {@link WatchdogBase}
     */
    public synchronized void pause() {
        KandyLog.d(TAG, "pause: ");

        paused = true;
        inCall = false;

        cancelScheduledPing();
        // Wakes a pinger blocked in watchdogPing with no reply; since paused is already true, that
        // result is dropped.
        releasePingWait(false);
    }

    /**
     * Resume {@link WatchdogBase}
     */
    public synchronized void resume() {
        KandyLog.d(TAG, "resume: ");

        paused = false;
        pingTimeout = 10000;

        // With AlarmScheduler the alarm fires at once, so the first ping follows right after
        // resuming.
        schedulePing(getPingInterval());
    }

    /**
     * Get interval in milliseconds between pings
     */
    protected abstract int getPingInterval();

    public synchronized void runPinger() {
        // A new thread per ping because watchdogPing blocks up to pingTimeout, twice when it
        // retries (up to 20000 ms); this synchronized method returns once the thread is started.
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    watchdogPing();
                } catch (IOException e) {
                    KandyLog.e(TAG, "run:  " + e.getLocalizedMessage(), e);
                    e.printStackTrace();
                }
            }
        };

        t.setName(TAG + "_" + t.getId());
        t.start();
    }

    /**
     * Action performed on ping reply
     */
    public synchronized void onPingReply() {
        KandyLog.d(TAG, "onPingReply: ");

        // pingSentTime is 0 when no ping is outstanding; a reply then still releases the wait.
        if (pingSentTime != 0) {
            KandyLog.d(TAG, "post: Received ping reply after "
                    + (System.currentTimeMillis() - pingSentTime) + " ms, notifying... ");
            pingSentTime = 0;
        } else {
            KandyLog.d(TAG, "post: WatchdogBase: Received ping reply mPingtime = 0 , notifying... ");
        }

        releasePingWait(true);
    }

    /**
     * Fixed rate scheduling at <b><i>pingInterval</i></b> interval<br/>
     * After this method is called the {@link #runPinger()} is called at <b><i>pingInterval</i></b> intervals
     *
     * @param pingInterval interval between pings
     */
    protected void schedulePing(int pingInterval) {
        KandyLog.d(TAG, "schedulePing: pingInterval: " + pingInterval);

        // With AlarmScheduler a new call replaces the previous schedule, which is how the interval
        // changes.
        scheduler.schedule(pingTask, pingInterval);

        KandyLog.d(TAG, "schedulePing: pingInterval: scheduled next ping in "
                + String.valueOf(pingInterval) + "ms");
    }

    /**
     * Prevent future executions of the ping.
     */
    private void cancelScheduledPing() {
        KandyLog.d(TAG, "cancelScheduledPing: ");

        scheduler.cancel();
    }

    /**
     * Sends the <i>Ping</i> event and waits for the reply once the server receives it it will send a Ping Reply which
     * will awake this thread thus ending it or in the case no server the method will finish when the Timeout is up
     *
     * @throws IOException
     */
    private void watchdogPing() throws IOException {
        KandyLog.d(TAG, "watchdogPing: Sending ping...  mPingtime=" + pingSentTime);

        // Cleared before sending; a reply that lands after this line sets it back to true before
        // the wait below.
        gotPingReply = false;

        // Kept from the first attempt during a retry, so the logged reply time covers both
        // attempts.
        if (0 == pingSentTime) {
            pingSentTime = System.currentTimeMillis();
        }

        try {
            connection.onResult(pingEvent.toJson());
        } catch (Exception e) {
            KandyLog.e(TAG, "watchdogPing:  " + e.getLocalizedMessage(), e);

            // A send error notifies failure at once; the wait and the retry logic below still run
            // afterwards.
            onPingFailed();
        }

        synchronized (lock) {
            try {
                KandyLog.d(TAG, "watchdogPing: Waiting " + pingTimeout + " ms for ping reply...");
                // Skips the wait when the reply arrived between sending and taking the lock;
                // notify() is not remembered, so without this check the thread would sleep the
                // full timeout.
                if (!gotPingReply) {
                    lock.wait(pingTimeout);
                }
            } catch (InterruptedException e) {
                KandyLog.e(TAG, "watchdogPing:  " + e.getLocalizedMessage(), e);

                e.printStackTrace();
            }
        }

        // pause() releases the wait with false, so results seen after pausing are neither
        // successes nor failures.
        if (paused) {
            KandyLog.d(TAG, "watchdogPing: Watchdog is paused ignoring the result("
                    + String.valueOf(gotPingReply) + ") of the ping");

        } else if (gotPingReply) { // Ping success

            KandyLog.d(TAG, "watchdogPing: GotPingReply=" + gotPingReply);

            failedOnce = false;

            onPingSuccess();

        } else if (!failedOnce) {

            KandyLog.d(TAG, "watchdogPing: Ping #1 failed. Pinging #2...");

            failedOnce = true;

            // The second attempt runs on this same thread, so one cycle can block for up to twice
            // pingTimeout.
            watchdogPing();

        } else {

            KandyLog.d(TAG, "WatchdogBase: Ping #2 failed. Notifying..");

            // Reset so the next scheduled cycle again gets one retry before failing.
            failedOnce = false;

            onPingFailed();
        }
    }

    /**
     * Notify listener that Ping was not replayed
     */
    protected void onPingFailed() {
        KandyLog.e(TAG, "onPingFailed: ");

        // Observable only notifies after setChanged(); Observers hear only failures, while
        // listeners hear both outcomes.
        setChanged();
        notifyObservers();

        if (null != listeners) {
            for (WatchdogListener listener : listeners) {
                listener.onPingFailed();
            }
        }
    }

    /**
     * Notify listener that ping was sent and replayed
     */
    protected void onPingSuccess() {
        KandyLog.d(TAG, "onPingSuccess: ");

        if (null != listeners) {
            for (WatchdogListener listener : listeners) {
                listener.onPingSuccess();
            }
        }
    }

    /**
     * Notify {@link #watchdogPing()} that reply on ping is received
     *
     * @param receivedReply whether was received reply
     */
    protected void releasePingWait(boolean receivedReply) {
        KandyLog.d(TAG, "releasePingWait: gotPingReply: " + receivedReply);

        // The write and notify() happen under the same lock the waiter holds, so the waiting
        // thread sees the new value.
        synchronized (lock) {
            this.gotPingReply = receivedReply;
            lock.notify();
        }
    }

    /**
     * Subscribe <b><i>listener</i></b> to be notified on events
     *
     * @param listener to be notified
     */
    public void addListener(WatchdogListener listener) {
        if (null == listeners) {
            // Created on first use; a listener added twice is kept once.
            listeners = new HashSet<WatchdogListener>();
        }

        listeners.add(listener);
    }

    /**
     * Unsubscribe <b><i>listener</i></b> from notification handling
     *
     * @param listener to be unsubscribed
     */
    public void removeListener(WatchdogListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Task to execute each ping interval
     */
    private Runnable pingTask = new Runnable() {

        /**
         * Performs the the call for the ping
         */
        @Override
        public void run() {
            KandyLog.d(TAG, "Scheduled Ping execution");

            // Runs on the scheduler's thread, alarm receiver or timer; runPinger hands the
            // blocking work to a new thread.
            runPinger();
        }
    };

}
