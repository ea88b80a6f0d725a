package com.ixroto.kandy.http.watchdog;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.http.scheduler.AlarmScheduler;

/**
 * Subclass of {@link AlarmScheduler}<br/>
 * Purpose of this subclass is to abstract the needed initial action.<br/>
 * At client side he should not worry about initial action but just schedule/cancel the component
 *
 */
public class WatchdogScheduler extends AlarmScheduler {

    public WatchdogScheduler() {
        // Every instance passes the same action, so all of them share one PendingIntent.
        super(getFireAction());
    }

    /**
     * Static because it is evaluated inside the super() call, before the instance exists.
     */
    private static String getFireAction() {
        return Kandy.getApplicationContext().getPackageName() + ".WATCHDOC_ALARM_SCHEDULER_FIRE_ACTION";
    }

}
