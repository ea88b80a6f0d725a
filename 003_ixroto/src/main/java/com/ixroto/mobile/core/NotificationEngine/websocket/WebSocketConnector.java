/*
 * Builds a WebSocket client for the configured notification URL, and its callbacks forward each
 * socket event to the WebsocketComponent passed in. The client is only created here, and
 * connecting, TLS setup and retries are driven by the component.
 */
package com.ixroto.mobile.core.NotificationEngine.websocket;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnector {
    protected final static String TAG = "WebSocketConnector";

    
    public static WebSocketClient createWebsocket(final WebsocketComponent websocketComponent) {
        // The URL is read once, when the client is created, so following a change in Config needs
        // a new client.
        WebSocketClient socket = new WebSocketClient(URI.create(Config.getNotificationUrl())) {

            @Override
            public void onMessage(String message) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "onMessage(String message) :: Method invoked");
                websocketComponent.onMessageReceived(message);
            }

            @Override
            public void onError(Exception e) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "WebSocket error with description : " + e.getLocalizedMessage());
                // The library exception is wrapped in a MobileException with code 7, the type the
                // component's retry logic handles.
                websocketComponent.onErrorReceived(new MobileException(7, e.getMessage()));

            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "WebSocket was closed. (" + code + ") reason:" + reason);
                // Every close, whether started locally or by the server, reaches onDisconnected(),
                // which decides between reconnecting and reporting failure.
                websocketComponent.onDisconnected();
            }

            @Override
            public void onOpen(ServerHandshake handshake) {
                websocketComponent.onConnected();
            }
        };
        return socket;
    }
}
