/*
 * The concrete keep-alive socket for WebSocketTransport. It forwards open, message and close
 * events to the transport's listener on other threads. Opening and each message restart the
 * traffic timeout inherited from KeepAliveWebSocket. Errors are only logged, so status reports
 * come only from onOpen and onClose.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;

final class NotificationWebSocket extends KeepAliveWebSocket
{
    final WebSocketTransport transport;

    NotificationWebSocket(WebSocketTransport transport, URI uri)
    {
        super(uri);
        this.transport = transport;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata)
    {
        // Arming the timer at open makes sure a connection that stays silent from the start still
        // gets closed.
        resetTrafficTimeout();

        ThreadManager.getInstance().dispatch(new Runnable()
        {
            public void run()
            {
                transport.listener.onNotificationStatusChanged(null, NotificationStatus.CONNECTED);
            }
        });
    }

    @Override
    public void onMessage(final String message)
    {
        resetTrafficTimeout();

        ThreadManager.getInstance().dispatch(new Runnable()
        {
            public void run()
            {
                transport.listener.onMessageReceived(message);
            }
        });
    }

    @Override
    public void onClose(final int code, final String reason, boolean remote)
    {
        // The close is reported after a 100 ms delay on a new Timer thread, not on the socket's
        // callback thread.
        LogManager.log(LogLevel.INFO, transport.tag, "WebSocket(" + sessionNumber + ") is closed with code " + code + " reason " + reason);

        //Wait some time before to inform service
        Timer delayCloseTimer = new Timer();
        delayCloseTimer.schedule(new TimerTask()
        {   
            @Override
            public void run()
            {
                // Stops the traffic timer so the watchdog does not try to close a socket that is
                // already closed.
                startTrafficTimer(0);
                NotificationStatus status;
                // For example, a reason of "Status:404 Not Found" gives FAILED, while "WebSocket
                // is locally closed" gives DISCONNECTED.
                if(reason.startsWith("Status:404 ")) {
                    status = NotificationStatus.FAILED;
                }
                else {
                    status = NotificationStatus.DISCONNECTED;
                }
                transport.listener.onNotificationStatusChanged(null, status);
            }
        },100);
    }

    @Override
    public void onError(Exception error)
    {
        // Only logged; the component learns about the failure through the onClose that follows.
        LogManager.log(LogLevel.ERROR, transport.tag, "WebSocket(" + sessionNumber + ") connection error: " + error.getMessage());
    }
}
