/*
 * Builds a WebSocket client for the notification channel and forwards its open, message and error
 * events to a WebsocketComponent. The target address comes from Config at creation time, and
 * errors raised before the component counts as connected are also reported to registration as a
 * failed result.
 */
package com.ixroto.mobile.core.notificationmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.notificationmanager.websocket.WebsocketComponent;
import com.ixroto.mobile.implementation.services.registration.RegistrationService;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class Connector
{

    protected static final String TAG = "Connector";

    public static WebSocketClient createWebsocket(final WebsocketComponent websocketComponent)
    {
        // The URL is read from Config when this method runs, so server address, port, notification
        // type and channel must already be set. If getNotificationUrl returns null for an unknown
        // type, URI.create throws before any client exists. The client is only built here and is
        // not opened.
        WebSocketClient websocket = new WebSocketClient(URI.create(Config.getNotificationUrl()))
        {

            @Override
            public void onOpen(ServerHandshake shake)
            {
                websocketComponent.onConnected();
            }

            @Override
            public void onMessage(String message)
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, "onMessage(String message) :: Method invoked");

                websocketComponent.onMessageReceived(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote)
            {
                // Closing is only logged, so the component's onDisconnected is not called from
                // here.
                LogManager.log(Constants.LogLevel.INFO, TAG, "onClose(int code, String reason) :: Socket is disconnected successfully");
            }

            @Override
            public void onError(Exception error)
            {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "onError(Exception error) :: " +error.getMessage());
                
                // A failure before the component reports itself connected counts as a failed
                // registration, while an error on an open link only reaches the component.
                if( !websocketComponent.isConnected() )
                	RegistrationService.getInstance().registerOperationResult( false );
                 
                // The library exception is wrapped as a MobileException with code 7 and its
                // localized message.
                websocketComponent.onErrorReceived(new MobileException(7, error.getLocalizedMessage()));
            }

        };
        return websocket;
    }

}
