/*
 * Builds the websocket client that the notification engine uses, connected to the URL from Config.
 * Its callbacks forward incoming text to the given WebsocketComponent and report socket errors to
 * it. Building the client does not open the socket, so onOpen only fires after the caller connects
 * the returned client. An error that happens before any connection has been made also produces a
 * synthetic result message.
 */
package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.websocket.WebsocketComponent;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class Connector {

	protected static final String TAG = "Connector" ;

	public static WebSocketClient createWebsocket(final WebsocketComponent websocketComponent) {

		// An anonymous subclass lets each callback close over websocketComponent without storing
		// it in a field.
		WebSocketClient websocketClient = new WebSocketClient(URI.create(Config.getNotificationUrl())) {
			
			// message received
			@Override
			public void onMessage(String message) {
				LogManager.log(Constants.LogLevel.INFO,TAG, "onMessage(String message) :: Method invoked");
				websocketComponent.onMessageReceived(message);
			}
			
			// socket error
			@Override
			public void onError(Exception ex) {
				LogManager.log(Constants.LogLevel.ERROR,TAG, "onError(Exception error) :: " + ex.getMessage());
				ex.printStackTrace();
				
				// Report a failed connection attempt to the notification engine
				if(!websocketComponent.isConnected()) {
					JSONObject notificationMessage = new JSONObject();
					JSONObject connectorResult = new JSONObject();
					
					try {
						connectorResult.put("eventType", "connectorResult");
						connectorResult.put("result", false);
						notificationMessage.put("notificationMessage", connectorResult);
						
						NotificationEngine.getInstance().onMessageReceived(notificationMessage.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Runs whether or not the socket was connected, wrapping the socket error's
				// message in a MobileException with code 7.
				websocketComponent.onErrorReceived(new MobileException(
						7,
						ex.getMessage()));
			}
			
			// socket closed
			@Override
			public void onClose(int code, String reason, boolean remote) {
				LogManager.log(Constants.LogLevel.INFO,TAG, "onClose(int code, String reason) :: Socket is disconnected successfully");
			}
			
			// socket opened
			@Override
			public void onOpen(ServerHandshake handshake) {
				websocketComponent.onConnected();
			}
		};
		
		return websocketClient;
	}
}
