package com.ixroto.kandy.http.watchdog;

/**
 * Interface of the listeners notified of ping results of the {@link Watchdog}
 *
 */
public interface WatchdogListener {

    /**
     * Called by the Watchdog when the Server does not reply to the Ping
     */
    public void onPingFailed();

    /**
     * Called by the Watchdog when the Server replies to the Ping
     */
    public void onPingSuccess();
}
