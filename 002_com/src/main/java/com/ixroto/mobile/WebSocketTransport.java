/*
 * Owns one NotificationWebSocket at a time. start creates and connects a socket on a ThreadManager
 * thread unless a socket that is not closed already exists. stop closes the current socket, and
 * isRunning reports whether it is open. The socket sends its events to the listener held here.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.URI;

import org.java_websocket.WebSocket;

final class WebSocketTransport extends ServiceLifecycle
{
    String tag = "NotificationEngine.WebSocket";
    NotificationListener listener;
    /**
     * Volatile because start writes it on a dispatched thread, while stop and isRunning read it
     * from other threads.
     */
    private volatile KeepAliveWebSocket connection = null;

    WebSocketTransport(NotificationListener listener)
    {
        this.listener = listener;
    }

    @Override
    final void start()
    {
        ThreadManager.getInstance().dispatch(new Runnable()
        {
            public void run()
            {
                // A socket that is connecting, open or closing blocks a new one. Only a missing
                // socket or a CLOSED one lets start create a replacement.
                if (connection != null && connection.getReadyState() != WebSocket.READYSTATE.CLOSED)
                {
                    LogManager.log(LogLevel.WARNING, tag, "Already has a websocket in state: " + connection.getReadyState());
                    return;
                }
                LogManager.log(LogLevel.INFO, tag, "Creating WebSocket");

                // The URL is read from Config on every start, so a changed notification URL takes
                // effect on the next connect.
                connection = new NotificationWebSocket(WebSocketTransport.this, URI.create(Config.getNotificationUrl()));

                LogManager.log(LogLevel.TRACE, tag, "Websocket(" + connection.sessionNumber + ") is opening: " + connection.getURI().toString());
                connection.connect();
            }
        });
    }

    @Override
    final void stop()
    {
        String closeReason = "WebSocket is locally closed";
        // The connection is created asynchronously by start, and may not exist yet.
        KeepAliveWebSocket current = connection;
        if (current != null)
        {
            // The reason does not start with "Status:404 ", so onClose will classify this close as
            // DISCONNECTED rather than FAILED.
            current.closeConnection(0, closeReason);
        }
        LogManager.log(LogLevel.INFO, tag, "Websocket is disconnecting");
    }

    @Override
    final boolean isRunning()
    {
        KeepAliveWebSocket current = connection;
        // A socket that exists but is still connecting or already closing counts as not running.
        return current != null && current.isOpen();
    }
}
