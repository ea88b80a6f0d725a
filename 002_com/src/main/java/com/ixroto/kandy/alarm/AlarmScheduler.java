package com.ixroto.kandy.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.http.scheduler.Scheduler;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Scheduler using {@link AlarmManager}
 */
public class AlarmScheduler implements Scheduler {

    private static final String TAG = "AlarmScheduler";
    private AlarmManager alarmManager;

    // The receiver that will receive the alarm intent and execute the task
    private AlarmReceiver receiver = new AlarmReceiver();

    // The pending intent for the scheduled task
    private PendingIntent pendingIntent;

    // The task to run when the alarm goes off
    private Runnable task;

    private Timer timer;

    /**
     * Constructor, inits the receiver
     *
     * @param intentAction Intent action that this scheduler will use to fire the alarm
     */
    public AlarmScheduler(String intentAction) {
        alarmManager = (AlarmManager) Kandy.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);

        if (pendingIntent == null) {
            Intent intent = new Intent(intentAction);
            // Request code 0 and the action identify the PendingIntent, so every scheduler built
            // with the same action shares one PendingIntent and one alarm.
            pendingIntent = PendingIntent.getBroadcast(Kandy.getApplicationContext(), 0, intent, 0);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(intentAction);
        // Registered at runtime on the application context; destroy() must unregister it.
        Kandy.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Implementation of BroadcastReceiver. Executes the task
     */
    public final class AlarmReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            KandyLog.d(TAG, "onReceive: context: " + context + " intent: " + intent);
            // The task field is set only by schedule(), so a broadcast that arrives before the
            // first schedule() finds it null.
            if (task == null) {
                KandyLog.w(TAG, "TaskToRun is null. This can only occur after the process has died.");
                return;
            }
            // Execute the pinger task
            task.run();
        }
    }

    @Override
    public final void cancel() {
        alarmManager.cancel(pendingIntent);
        cancelTimer();
    }

    @Override
    public final void schedule(Runnable task, long repeatsInterval) {
        KandyLog.d(TAG, "schedule: runnanle: " + task + " repeatsInterval: " + repeatsInterval);

        this.task = task;

        // A non-positive interval only stores the task; no alarm or timer is started for it.
        if (repeatsInterval <= 0 ) {
            KandyLog.w(TAG, "schedule: repeatsInterval <= 0 Gracefull Termination disabled");
            return;
        }

        // There can be only one pending intent so setRepeating will replace any alarm we already have
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 0, repeatsInterval, pendingIntent);

        // The alarm above first fires immediately, while the timer first fires one interval later.
        // Any earlier Timer is dropped so only one timer thread runs the task.
        cancelTimer();

        // The timer keeps the task passed in here, while the receiver reads the field each time it
        // fires.
        final Runnable runnable = task;
        timer = new Timer();

        final long copiedInterval = repeatsInterval;
        timer.scheduleAtFixedRate(new TimerTask() {
            public final void run() {
                KandyLog.e(TAG, "AlarmScheduler: Timer scheduleAtFixedRate repeatsInterval = " +
                        copiedInterval);
                // This runs on the Timer's background thread, not on the main thread where
                // onReceive runs.
                runnable.run();
            }
        }, copiedInterval, copiedInterval);

    }


    @Override
    public final void destroy() {

        if (receiver == null) {
            return;
        }

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example on a second destroy().
            Kandy.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            KandyLog.e(TAG, "destroy:  " + e.getLocalizedMessage(), e);
        }
    }

    private void cancelTimer(){
        KandyLog.d(TAG, "cancelTimer: ");
        // The field is nulled after cancelling, so repeated cancel() calls do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }


}
