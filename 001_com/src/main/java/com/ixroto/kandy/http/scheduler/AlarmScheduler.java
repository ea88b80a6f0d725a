package com.ixroto.kandy.http.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Scheduler that uses AlarmManager <br/>
 * A {@link Timer} is scheduled alongside the alarm at the same interval
 */
public class AlarmScheduler implements Scheduler {

    /**
     * Alarm manager
     */
    private AlarmManager alarmManager;

    private static final String TAG = AlarmScheduler.class.getSimpleName();

    /**
     * Timer created and used to execute runnable
     */
    private Timer timer;

    /**
     * AlarmReceiver instance
     */
    private AlarmReceiver receiver = new AlarmReceiver();

    /**
     * Intent instance
     */
    private PendingIntent pendingIntent;

    /**
     * Creates instance of {@link AlarmScheduler}
     *
     * @param receiveAction string ID of the Action
     */
    public AlarmScheduler(String receiveAction) {
        // Takes the alarm service and, below, registers the receiver on the application context
        // returned by Kandy rather than on a caller's context.
        alarmManager = (AlarmManager) Kandy.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if (null == pendingIntent) {
            // Request code 0, flags 0: schedulers built with the same action string get the same
            // broadcast PendingIntent, so one cancelling also cancels the other's alarm.
            pendingIntent = PendingIntent.getBroadcast(Kandy.getApplicationContext(), 0, new Intent(receiveAction), 0);
        }
        IntentFilter alarmFilter = new IntentFilter();
        alarmFilter.addAction(receiveAction);

        // Must be registered before schedule() runs, because the first alarm is due at once;
        // destroy() is the only place that unregisters it.
        Kandy.getApplicationContext().registerReceiver(receiver, alarmFilter);

    }

    /**
     * Unregister alarm from service
     */
    @Override
    public void cancel() {
        // The alarm is matched by its PendingIntent, so this must be the one given to
        // setRepeating.
        alarmManager.cancel(pendingIntent);

        cancelTimer();
    }

    /**
     * Task to run at fixed interval in milliseconds
     */
    private Runnable task;

    /**
     * Set alarm to be executed at fixed intervals in milliseconds and run it
     *
     * @param runnable        code to run
     * @param repeatsInterval time in milliseconds between executions.
     */
    @Override
    public void schedule(Runnable runnable, long repeatsInterval) {
        KandyLog.d(TAG, "schedule: runnanle: " + runnable + " repeatsInterval: " + repeatsInterval);

        // Read by the receiver on every alarm; it stays null until schedule() is first called on
        // this instance.
        this.task = runnable;

        // Elapsed time since boot, counting sleep, and wakes the device; the first alarm is due
        // now. A later call replaces the alarm for the same PendingIntent.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 0, repeatsInterval,
                pendingIntent);

        // Also run the task from a timer at the same interval
        scheduleTimer(runnable, repeatsInterval);
    }

    /**
     * This method allows to free the system resources (unregister the receiver)
     */
    public void destroy() {

        if (null != receiver) {
            try {
                // Unregistering a receiver that is not registered, e.g. on a second destroy(),
                // throws IllegalArgumentException, which is only logged.
                Kandy.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                KandyLog.e(TAG, "destroy:  " + e.getLocalizedMessage(), e);
            }
        }

    }

    /**
     * Cancels the timer, if any
     */
    private void cancelTimer() {
        KandyLog.d(TAG, "cancelTimer: ");

        if (null != timer) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Replaces the timer with a new one running the runnable at a fixed rate
     *
     * @param runnable
     * @param repeatsInterval
     */
    private void scheduleTimer(final Runnable runnable, final long repeatsInterval) {
        // Only one timer is kept, so a new interval never leaves the old timer running too.
        cancelTimer();

        timer = new Timer();

        // Unlike the alarm, the timer waits a full interval first. With 30000 ms it runs at 30 s,
        // 60 s, 90 s; fixed rate runs late executions back to back to keep that average.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                KandyLog.e(TAG, "AlarmScheduler: Timer scheduleAtFixedRate repeatsInterval = " + repeatsInterval);
                runnable.run();
            }
        }, repeatsInterval, repeatsInterval);

    }

    /**
     * Inner class defining the behavior of the {@link AlarmReceiver} of the {@link AlarmManager}
     */
    public class AlarmReceiver extends BroadcastReceiver {

        /**
         * This class receives broadcast when the {@link AlarmManager} expires
         *
         * @param context context to get resources from
         * @param intent  the incoming Intent that triggers this receiver
         */
        public void onReceive(final Context context, final Intent intent) {
            KandyLog.d(TAG, "onReceive: context: " + context + " intent: " + intent);

            if (task == null) {
                KandyLog.w(TAG, "TaskToRun is null. This can only occur after the process has died.");
            } else {
                task.run();
            }

        }

    }
}
