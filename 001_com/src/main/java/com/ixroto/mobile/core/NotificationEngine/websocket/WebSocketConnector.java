/*
 * Builds a socket object aimed at Config's notification URL and routes its four callback overrides
 * into the given WebsocketComponent. Message and open callbacks call the component directly. Error
 * and close callbacks are logged first and then handed to ThreadManager's dispatcher, and errors
 * are wrapped in a MobileException with code 4007.
 */
package com.ixroto.mobile.core.NotificationEngine.websocket;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.URI;

import org.a.e.h;

public class
		WebSocketConnector
{

	protected static final String TAG = "WebSocketConnector";

	/**
	 * Method to create a web-socket
	 * @param websocketComponent component that receives the socket callbacks
	 * @return the created socket
	 */
	public static org.a.a.a createWebsocket( final WebsocketComponent websocketComponent )
	{
		// URI.create throws IllegalArgumentException if the configured notification URL is not a
		// valid URI, so a bad Config value fails here before any socket exists.
		org.a.a.a socket =
				new org.a.a.a( URI.create( Config.getNotificationUrl() ) )
				{
					// message received
					@Override
					public void a( String message )
					{
						LogManager.log( Constants.LogLevel.INFO, TAG, "onMessage(String message) :: " + "Method invoked" );
						websocketComponent.onMessageReceived( message );
					}

					// error occurred
					@Override
					public void a(final Exception e) {
						LogManager.log(Constants.LogLevel.INFO, TAG,
								"WebSocket error with description : " + e.getLocalizedMessage());
						ThreadManager.getInstance().dispatch(new Runnable() {
							@Override
							public void run() {
								// The wrapped exception carries code 4007 and e.getMessage(),
								// which can be null for exceptions built without a message.
								websocketComponent.onErrorReceived(new MobileException(4007, e.getMessage()));

							}
						});
					}

					// socket closed
					@Override
					public void a(int code, String reason, boolean remote) {
						LogManager.log(Constants.LogLevel.INFO, TAG,
								"WebSocket was closed. (" + code + ") " + "reason:" + reason);
						ThreadManager.getInstance().dispatch(new Runnable() {
							@Override
							public void run() {
								websocketComponent.onDisconnected();
							}
						});
					}

					// socket opened
					@Override
					public void a(h serverHandshake) {
						// Called without dispatch, so the component's timeout cancel and
						// keep-alive start run on the thread that delivers this callback.
						websocketComponent.onConnected();
					}
				};
		return socket;
	}
}
