/*
 * Adapts a notification engine to long polling: connect() raises a polling flag and starts a
 * worker thread, disconnect() only clears that flag, and isConnected() reports it. Messages and
 * connection events that reach this component go straight on to the engine, while errors are only
 * logged.
 */
package com.ixroto.mobile.core.NotificationEngine.longpolling;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;

public class LongpollingComponent implements NotificationComponentInterface {
    private static final String TAG = "NotificationManager.LongpollingComponent";
    private NotificationEngine engine;
    private Thread thread;
    /**
     * Because the flag is static, every instance shares it, and constructing any new component
     * resets it to false for all of them.
     */
    private static boolean startPolling = false;

    public LongpollingComponent(NotificationEngine engine) {
        startPolling = false;
        this.engine = engine;
    }

    /**
     * Initiates the socket connections.
     */
    @Override
    public void connect() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "connect() :: Socket is trying to connect to "
                + Config.getNotificationUrl());
        // The flag is set before the thread starts, so isConnected() reports true from this point
        // on.
        startPolling = true;
        thread.start();
    }

    /**
     * Invoked when message is received from Longpolling
     *
     * @param response
     *            the message received from Longpolling.
     */
    @Override
    public void onMessageReceived(String response) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "onMessageReceived() :: Method call");
        engine.onMessageReceived(response);
    }

    @Override
    public void disconnect() {
        // Nothing here calls the engine, so the engine learns of a disconnect only through
        // onDisconnected().
        startPolling = false;
        LogManager.log(Constants.LogLevel.INFO, TAG, "disconnect() :: Method call");
    }

    @Override
    public boolean isConnected() {
        return startPolling;
    }

    /**
     * this function is called when some error is occured during data transfer.
     *
     * @param exception
     *            the error description.
     */
    @Override
    public void onErrorReceived(MobileException exception) {
        // The error is not forwarded to the engine, and the polling flag stays as it was.
        LogManager.log(Constants.LogLevel.ERROR, TAG, "onErrorReceived()", exception);
    }

    @Override
    public void onConnected() {
        engine.onConnected();
    }

    @Override
    public void onDisconnected() {
        engine.onDisconnected();
    }
}
