package com.ixroto.mobile.core.NotificationEngine.websocket;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URI;

import org.a.e.h;

public class WebSocketConnector {
    protected final static String TAG = "WebSocketConnector";

    
    /**
     * Builds a socket for the configured notification URL that forwards every callback to the
     * given component. Nothing here opens the connection; the caller does that.
     */
    public static org.a.a.a createWebsocket(final WebsocketComponent websocketComponent) {
        org.a.a.a socket = new org.a.a.a(URI.create(Config.getNotificationUrl())) {

            @Override
            public void a(String message) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "onMessage(String message) :: Method invoked");
                websocketComponent.onMessageReceived(message);
            }

            @Override
            public void a(Exception e) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "WebSocket error with description : " + e.getLocalizedMessage());
                // Every socket error reaches the component as a MobileException with code 7, so it
                // goes through the component's retry counting.
                websocketComponent.onErrorReceived(new MobileException(7, e.getMessage()));

            }

            @Override
            public void a(int code, String reason, boolean remote) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "WebSocket was closed. (" + code + ") reason:" + reason);
                // Every close, whether local or remote, is reported as a disconnect and can start
                // a reconnect.
                websocketComponent.onDisconnected();
            }

            @Override
            public void a(h handshake) {
                // The handshake contents are ignored; only the fact that the socket opened is
                // reported.
                websocketComponent.onConnected();
            }
        };
        return socket;
    }
}
