package com.ixroto.mobile.core.notificationmanager;

import com.ixroto.mobile.api.utilities.exception.MobileException;

// This interface controls the WebSocket & Long poll events in a
// structured manner
public interface NotificationComponentInterface
{

    // This method will allow to connect web socket
    public void connect();

    // To disconnect existing Web Socket
    public void disconnect();

    // TO know the socket connection status
    public boolean isConnected();

    // Error notification
    public void onErrorReceived(MobileException error);

    // Message notification
    public void onMessageReceived(String message);

    // On Connecting notification
    public void onConnecting();

    // On failure notification
    public void onFailedWithError(Exception error);

    // On Connected notification
    public void onConnected();

    // On disconnected
    public void onDisconnected();

}
