/*
 * Gives the inherited alarm scheduler one fixed broadcast action built from the application's
 * package name plus a constant suffix.
 */
package com.ixroto.kandy.watchdog;

import com.ixroto.kandy.alarm.AlarmScheduler;
import com.ixroto.kandy.api.Kandy;

public final class WatchdogAlarmScheduler extends AlarmScheduler {

    /**
     * Constructor calls super with intent action
     */
    public WatchdogAlarmScheduler() {
        // The parent constructor uses this single string for the pending broadcast intent and for
        // its receiver's filter.
        super(Kandy.getApplicationContext().getPackageName() + ".WATCHDOC_ALARM_SCHEDULER_FIRE_ACTION");
    }
}
