/*
 * Wraps a notification transport and relays its events to a listener. The transport is a WebSocket
 * transport or a no-op one, chosen from Config.notificationType. Messages and status changes are
 * forwarded on ThreadManager threads, and only real status changes are passed on. Calling connect
 * arms automatic retries. While armed, a repeated DISCONNECTED schedules another connect after 10
 * seconds. Calling disconnect disarms the retries and stops the transport.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.NotificationType;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.Timer;
import java.util.TimerTask;

final class NotificationComponent implements NotificationListener
{
    /**
     * Non-null only between connect and disconnect. Its presence is what allows a repeated
     * DISCONNECTED to schedule a reconnect.
     */
    private Timer reconnectTimer = null;
    /**
     * The last status forwarded to the listener. It starts as DISCONNECTED, so an initial
     * DISCONNECTED report counts as a repeat rather than a change.
     */
    private NotificationStatus state = NotificationStatus.DISCONNECTED;
    private NotificationListener listener;
    private ServiceLifecycle transport;

    NotificationComponent(NotificationListener listener)
    {
        this.listener = listener;

        if (Config.notificationType == NotificationType.WebSocket)
        {
            transport = new WebSocketTransport(this);
        }
        else
        {
            transport = new DisabledNotificationTransport();
        }
    }

    final void connect()
    {
        LogManager.log(LogLevel.TRACE, "NotificationManager.NotificationComponent", "NotificationComponent is connecting");
        // Cancelling first drops any pending reconnect, so two connect calls cannot stack retries.
        if (reconnectTimer != null)
        {
            reconnectTimer.cancel();
        }
        reconnectTimer = new Timer();
        transport.start();
    }

    final void disconnect()
    {
        LogManager.log(LogLevel.TRACE, "NotificationManager.NotificationComponent", "NotificationComponent is disconnecting");
        reconnectTimer.cancel();
        // Clearing the timer means the DISCONNECTED that follows stop cannot schedule a reconnect.
        reconnectTimer = null;
        transport.stop();
    }

    final boolean isConnected()
    {
        return transport.isRunning();
    }

    public void onMessageReceived(final String message)
    {
        ThreadManager.getInstance().dispatch(new Runnable()
        {
            public void run()
            {
                if (listener != null)
                {
                    listener.onMessageReceived(message);
                }
            }
        });
    }

    public void onNotificationStatusChanged(NotificationComponent component, final NotificationStatus status)
    {
        // For example, a drop from CONNECTED to DISCONNECTED is forwarded but schedules no retry.
        // A second DISCONNECTED, such as from a failed attempt, schedules the 10-second retry.
        // Repeated CONNECTED or FAILED reports are ignored.
        if (state == status)
        {
            if (status == NotificationStatus.DISCONNECTED)
            {
                if (reconnectTimer == null)
                {
                    return;
                }
                LogManager.log(LogLevel.INFO, "NotificationManager.NotificationComponent", "Will reconnect after 10sec");
                reconnectTimer.cancel();
                reconnectTimer = new Timer();
                reconnectTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the timer's thread. connect cancels this same timer and replaces
                        // it before restarting the transport.
                        connect();
                    }
                }, 10000);
            }
        }
        else
        {
            // The state is updated before dispatching, so a report arriving right after this one
            // compares against the new status.
            this.state = status;
            ThreadManager.getInstance().dispatch(new Runnable()
            {
                public void run()
                {
                    LogManager.log(LogLevel.INFO, "NotificationManager.NotificationComponent", "NotificationComponent new state " + status);
                    if (listener != null)
                    {
                        listener.onNotificationStatusChanged(NotificationComponent.this, status);
                    }
                }
            });

        }
    }
}
