package com.ixroto.kandy.http.watchdog;

public interface Watchdog {

    void destroy();

    /**
     * Starts or restarts periodic pings; a new watchdog stays paused until this is called.
     */
    void resume();

    /**
     * This method must be invoked every time the ping reply notification is received
     */
    void onPingReply();

    void addListener(WatchdogListener listener);

    void removeListener(WatchdogListener listener);
}
