package com.ixroto.kandy.watchdog;

import com.ixroto.kandy.http.scheduler.Scheduler;
import com.ixroto.kandy.http.watchdog.Watchdog;
import com.ixroto.kandy.http.watchdog.WatchdogListener;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.http.JsonResponseListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

/**
 * This class control the ping to server, implement the {@link Watchdog} interface
 * The Ping Mechanism:
 * When start ping it calls {@link WatchdogBase#runPinger()}
 * In the {@link WatchdogBase#runPinger()} method it creates new thread, set
 * {@link WatchdogBase#gotPingReply} = false, and calls the {@link JsonResponseListener#onJsonResponse(String)}
 * The reply is expected through the {@link Watchdog#onPingReply()} method in this watch dog
 * Now it will waits the {@link WatchdogBase#replyTimeout} to receive the reply, if reply received
 * in time then {@link WatchdogBase#gotPingReply} will be {@code true} and {@link #onPingSuccess()} will called
 * otherwise will be {@code false} and {@link #onPingFailed()} will be called
 *
 * if the ping fail the pinger will try to ping again.
 * If the second failed {@link #onPingFailed()} is called,
 * there is variabls for local interval for calculate next interval in {@link VariableWatchdog}<br/>
 * Logger: Uses {@link KandyLog} with prefix "WatchdogBase"
 */
public abstract class WatchdogBase extends Observable implements Watchdog {
    protected Scheduler scheduler;

    protected boolean inCall = false;

    public WatchdogBase(JsonResponseListener connection, Scheduler scheduler, IKandyEvent ping) {
        this.ping = ping;
        this.connection = connection;
        this.scheduler = scheduler;
        //first Attempt view the WD as paused, then client will have to call resume
        paused=true;
    }

    @Override
    public final void destroy() {
        KandyLog.d(TAG, "destroy: ");
        // Pausing first cancels the scheduled ping and releases any waiting ping thread before the
        // scheduler is torn down.
        pause();
        scheduler.destroy();
    }

    private synchronized void pause() {
        KandyLog.d(TAG, "pause: ");

        // paused is set before the waiting thread is woken. That thread then ignores the forced
        // false result instead of reporting a failure.
        paused=true;
        inCall=false;

        cancelScheduledPing();

        //Informing the watchdog so if we are inside synchronized block
        releasePingWait(false);
    }

    @Override
    public final synchronized void resume() {
        KandyLog.d(TAG, "resume: ");

        paused=false;
        // This is the same 10000 ms as the initial value. A failed ping can take up to twice this
        // across both attempts.
        replyTimeout = 10000;
        schedulePing(getPingInterval());
    }

    /**
     * Return the current interval for the next ping
     */
    protected abstract int getPingInterval() ;

    public synchronized void runPinger() {

        // Each call starts its own thread. Overlapping pings share gotPingReply, pingSentTime and
        // replyLock.
        Thread thread = new Thread() {
            @Override
            public final void run() {
                try {
                    watchdogPing();
                } catch (IOException e) {
                    KandyLog.e(TAG, "run:  " + e.getLocalizedMessage(), e);
                    e.printStackTrace();
                }
            }
        };
        thread.setName(TAG+"_"+thread.getId());
        thread.start();
    }

    /**
     * Sends the ping and waits for the reply, retrying once before reporting a failure
     */
    private void watchdogPing() throws IOException {
        while (true) {
            KandyLog.d(TAG, "watchdogPing: Sending ping...  mPingtime=" + pingSentTime);

            // The flag is cleared before sending, so a reply released earlier is not counted for
            // this attempt.
            gotPingReply = false;

            // The first attempt's send time is kept, so the delay logged in onPingReply includes a
            // retry. onPingReply resets it to 0.
            if (pingSentTime == 0) {
                pingSentTime = System.currentTimeMillis();
            }

            // send a ping request
            try{
                connection.onJsonResponse(ping.toJson());
            }catch (Exception e) {
                KandyLog.e(TAG, "watchdogPing:  " + e.getLocalizedMessage(), e);
                // A send error reports a failure at once, then still falls through to the wait and
                // retry below.
                onPingFailed();
            }

            // then wait to receive a reply
            synchronized (replyLock) {
                try {
                    KandyLog.d(TAG, "watchdogPing: Waiting " + replyTimeout + " ms for ping reply...");

                    // The flag is checked under replyLock, which releasePingWait also holds, so a
                    // reply that lands before the wait is not missed. wait() can also end by
                    // timeout; the flag decides the result.
                    if (!gotPingReply) {
                        replyLock.wait(replyTimeout);
                    }
                } catch (InterruptedException e) {
                    KandyLog.e(TAG, "watchdogPing:  " + e.getLocalizedMessage(), e);
                    e.printStackTrace();
                }
            }

            // if the watchDog has been paused, ignore the result
            if (paused) {
                KandyLog.d(TAG, "watchdogPing: Watchdog is paused ignoring the result(" + String.valueOf(gotPingReply) + ") of the ping");
                return;
            }

            // got a reply ? OK
            if (gotPingReply) {
                KandyLog.d(TAG, "watchdogPing: GotPingReply=" + gotPingReply);
                secondAttempt = false;

                onPingSuccess();
                return;
            }

            // failed the second attempt
            if (secondAttempt) {
                KandyLog.d(TAG, "WatchdogBase: Ping #2 failed. Notifying..");
                secondAttempt = false;
                onPingFailed();
                return;
            }

            // set SecondAttempt and loop
            KandyLog.d(TAG, "watchdogPing: Ping #1 failed. Pinging #2...");
            // There are at most two attempts. The flag is cleared on success and after the second
            // failure.
            secondAttempt = true;
        }
    }

    @Override
    public final synchronized void onPingReply() {
        KandyLog.d(TAG, "onPingReply: ");

        if (pingSentTime != 0) {
            long pingd = System.currentTimeMillis() - pingSentTime;
            KandyLog.d(TAG, "post: Received ping reply after " + pingd + " ms, notifying... ");
            pingSentTime = 0;
        } else {
            KandyLog.d(TAG, "post: WatchdogBase: Received ping reply mPingtime = 0 , notifying... ");
        }
        // This only wakes the ping thread; that thread decides success and calls onPingSuccess().
        releasePingWait(true);
    }


    protected final void schedulePing(int pingInterval) {
        KandyLog.d(TAG, "schedulePing: pingInterval: " + pingInterval);

        scheduler.schedule(pingTask, pingInterval);
        KandyLog.d(TAG, "schedulePing: pingInterval: scheduled next ping in " + String.valueOf(pingInterval) + "ms");
    }

    private void cancelScheduledPing() {
        KandyLog.d(TAG, "cancelScheduledPing: ");
        scheduler.cancel();
    }


    /**
     * This method will called after {@link this.pingTask} receive Ping failed
     * Override the method to do your logic after the Failed Ping
     */
    protected void onPingFailed() {
        KandyLog.e(TAG, "onPingFailed: ");

        // Observable notifies only after setChanged(). Only failures reach Observers; successes go
        // to listeners only.
        setChanged();
        notifyObservers();

        //notify listeners
        if (listeners != null) {
            for (WatchdogListener listener : listeners) {
                listener.onPingFailed();
            }
        }
    }

    /**
     * This method will called after {@link this.pingTask} receive Ping success
     * Override the method to do your logic after the Success Ping
     */
    protected void onPingSuccess() {
        KandyLog.d(TAG, "onPingSuccess: ");

        //notify listeners
        if (listeners != null) {
            for (WatchdogListener listener : listeners) {
                listener.onPingSuccess();
            }
        }
    }

    /**
     * Releases {@link WatchdogBase#runPinger()} from the {@link WatchdogBase#replyLock} if locked
     *
     * @param gotReply Whether or not we got the reply from the ping
     */
    private void releasePingWait(boolean gotReply) {
        KandyLog.d(TAG, "releasePingWait: gotPingReply: " + gotReply);
        synchronized (replyLock) {
            gotPingReply = gotReply;
            replyLock.notify();
        }
    }

    @Override
    public final void addListener(WatchdogListener listener) {
        if (listeners == null) {
            // The set is created on the first add, and adding a listener that is already present
            // has no effect.
            listeners = new HashSet<WatchdogListener>();
        }
        listeners.add(listener);
    }

    @Override
    public final void removeListener(WatchdogListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    // Log Tag
    private final String TAG = "WatchdogBase";

    // Timeout in ms to wait for ping reply. After this it'll be considered a fail
    private int replyTimeout = 10000;

    // The time stamp in ms when the ping was sent
    private long pingSentTime = 0;

    // Lock to sync on
    private Object replyLock = new Object();

    private JsonResponseListener connection;
    private boolean secondAttempt = false;
    // Whether or not the watchdog is paused
    protected boolean paused;
    // The result of the ping
    private boolean gotPingReply = false;
    // Listeners to ping events
    private Set<WatchdogListener> listeners;

    // The ping task to run on schedule
    private Runnable pingTask = new Runnable() {
        @Override
        public final void run() {
            KandyLog.d(TAG, "Scheduled Ping execution");
            // This runs on the scheduler's thread. runPinger only starts the ping thread, so this
            // returns quickly.
            runPinger();
        }
    };

    private IKandyEvent ping;
}
