package com.ixroto.mobile.core.NotificationEngine.longpolling;

/** 
 * Provides feedback information to components which consume notifications.
 */
public interface LongPollingListener {
}
