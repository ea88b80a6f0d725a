/*
 * Keeps one notification socket connected for a NotificationEngine and retries after failures.
 * connect() runs on the ThreadDispatcher: it disconnects instead when the network is down, and
 * does nothing when a connect is already pending or done. Otherwise it builds a socket through
 * WebSocketConnector, optionally gives it a TLS socket, starts it and arms an 8-second timeout.
 * onConnected, onDisconnected and onErrorReceived share the counter field: success resets it to 0,
 * and each failure increments it and schedules connect() again after 400 ms. Once the count passes
 * 10, the engine is told of the failure.
 */
package com.ixroto.mobile.core.NotificationEngine.websocket;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.a.a.a;
import org.a.a_2;
import org.a.d.d;
import org.a.d.e;

/**
 * Component to receive socket notifications
 */
public class
		WebsocketComponent
		implements NotificationComponentInterface
{
	// Variables
	private static final String TAG = "NotificationManager.WebsocketComponent";
	/**
	 * Milliseconds, as postDelayed expects: 8 * 1000 = 8000.
	 */
	private static final int CONNECTION_TIMEOUT = 8 * 1000;
	private NotificationEngine engine;
	private a socket;
	/**
	 * Set only by onConnected and cleared by onDisconnected; isConnected needs this flag and an
	 * OPEN socket state together.
	 */
	boolean connected;
	/**
	 * Both handlers use the constructing thread's Looper, so the component must be built on a
	 * thread that has one.
	 */
	private Handler socketHandler, reconnectHandler;

	/**
	 * Consecutive failure count: 0 after a successful connect, 15 after disconnect() so that later
	 * close callbacks schedule no reconnect.
	 */
	private int counter = 0;

	/**
	 * A non-null timeoutRunnable marks a connect in progress for isConnecting.
	 */
	private Runnable timeoutRunnable, reconnectRunnable;
	private ThreadDispatcher threadDispatcher;

	/**
	 * Constructor. Creates an instance of this component.
	 *
	 * @param engine Parent engine
	 */
	public WebsocketComponent( NotificationEngine engine )
	{
		// instantiation
		this.engine = engine;
		threadDispatcher = new ThreadDispatcher();
		socketHandler = new Handler();
		reconnectHandler = new Handler();
	}

	@Override
	public void connect()
	{
		threadDispatcher.dispatchTask( new Runnable()
		{
			@Override
			public void run()
			{
				// boolean check network availability and check for websocket state
				if( !NetworkUtility.getInstance().isNetworkAvailable() )
				{
					// A missing network is handled like an explicit disconnect, which also cancels
					// any pending timeout and keep-alive.
					disconnect();
					return;
				}
				if( isConnecting() )
				{
					LogManager
							.log( Constants.LogLevel.INFO, TAG, "connect() :: Socket is already connecting " + Config.getNotificationUrl() );
					return;
				}
				if( isConnected() )
				{
					LogManager.log( Constants.LogLevel.INFO, TAG, "connect() :: Socket is already connected " + Config.getNotificationUrl() );
					return;
				}
				LogManager.log( Constants.LogLevel.INFO, TAG, "connect() :: Socket is trying to connect to " + Config.getNotificationUrl() );

				// create the notification websocket
				socket = createWebsocket();

				// If building the TLS socket fails, the error is only logged and the socket still
				// starts without it.
				if( Config.securedWSProtocol )
				{
					try
					{
						SSLContext sslContext = SSLContext.getInstance( "TLS" );

						// One keystore file supplies both the client key managers and the trust
						// managers; without certificateValues, init with nulls uses the platform
						// defaults.
						if( Config.certificateValues != null )
						{
							KeyStore keyStore = KeyStore.getInstance( Config.certificateValues.STORE_TYPE );
							keyStore.load( new FileInputStream( Config.certificateValues.KEY_STORE_FILE ),
									Config.certificateValues.STORE_PASSWORD.toCharArray() );

							KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance( "X509" );
							keyManagerFactory.init( keyStore, Config.certificateValues.KEY_PASSWORD.toCharArray() );

							TrustManagerFactory trustManagerFactory = TrustManagerFactory
									.getInstance( "X509" );
							trustManagerFactory.init( keyStore );

							sslContext
									.init(
											keyManagerFactory.getKeyManagers(),
											trustManagerFactory.getTrustManagers(),
											null
									);
						}
						else
						{
							sslContext.init(
									null,
									null,
									null
							);
						}

						SSLSocketFactory factory = sslContext.getSocketFactory();
						// set the secure socket to be used by the websocket
						socket.a( factory.createSocket() );
					}
					catch( Exception e )
					{
						LogManager
								.log(
										Constants.LogLevel.ERROR,
										TAG,
										"Secure WebSocket connection can not be established: " + e
												.getLocalizedMessage()
								);
					}
				}

				// start connecting
				socket.b();
				timeoutRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						// report the timeout as a socket error, then close the socket
						socket.a( new Exception( "Socket connection timeout" ) );
						socket.e();
					}
				};
				// Removed by onConnected, onErrorReceived or disconnect; if none runs within 8000
				// ms, the timeout is reported as a socket error.
				socketHandler.postDelayed( timeoutRunnable, CONNECTION_TIMEOUT );
			}
		} );
	}

	@Override
	public void onMessageReceived( final String response )
	{

		LogManager.log( Constants.LogLevel.TRACE, TAG, "onMessageReceived(String response) :: " + "Method invoked" );
		threadDispatcher.dispatchTask( new Runnable()
		{
			@Override
			public void run()
			{
				engine.onMessageReceived( response );
			}
		} );
	}

	@Override
	public synchronized void disconnect()
	{
		threadDispatcher.dispatchTask( new Runnable()
		{
			@Override
			public void run()
			{

				// 15 fails both counter checks in onDisconnected, so a close after this point
				// neither notifies the engine nor reconnects.
				counter = 15;
				LogManager.log( Constants.LogLevel.INFO, TAG, "disconnect() :: Socket is trying to disconnect" );
				// A null socket counts as not closed, so the engine still receives onDisconnected
				// when no socket was ever created.
				boolean isClosed = (socket != null && socket.f() == a_2.a.CLOSED);
				if( !isClosed )
				{
					if( socket != null )
					{
						socket.e();
						socket = null;
					}
					engine.onDisconnected();
				}
				stopKeepAlive();
				if( timeoutRunnable != null )
				{
					socketHandler.removeCallbacks( timeoutRunnable );
					timeoutRunnable = null;
				}
			}
		} );
	}

	@Override
	public boolean isConnected()
	{
		return socket != null && socket.f() == a_2.a.OPEN && connected;
	}

	public boolean isConnecting()
	{
		// A pending timeout counts as connecting even before the socket reports that state, so a
		// second connect() cannot start a parallel socket.
		return timeoutRunnable != null || (socket != null && socket.f() == a_2.a.CONNECTING);
	}

	public a createWebsocket()
	{
		return WebSocketConnector.createWebsocket( this );
	}

	Timer keepAliveTimer;

	private void sendKeepAlive( int seconds )
	{
		// seconds is scaled to milliseconds: with 10, the first ping goes out after 10000 ms and
		// then every 10000 ms.
		int delay = seconds * 1000;
		int period = delay;
		keepAliveTimer = new Timer();
		keepAliveTimer.scheduleAtFixedRate( new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer's own thread and sends only while isConnected holds, so ticks
				// between a close and stopKeepAlive send nothing.
				if( isConnected() )
				{
					// send a ping frame
					e e = new e( d.a.PING );
					e.a( true );
					socket.a( e );
				}
			}
		}, delay, period );
	}

	private void stopKeepAlive()
	{
		if( keepAliveTimer != null )
		{
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
	}

	@Override
	public void onConnected()
	{
		counter = 0;
		if( timeoutRunnable != null )
		{
			socketHandler.removeCallbacks( timeoutRunnable );
			timeoutRunnable = null;
		}
		connected = true;
		sendKeepAlive( (int) 10 );
		LogManager.log( Constants.LogLevel.INFO, TAG, "onConnect() :: Socket is connected successfully" );
		engine.onConnected();
	}

	@Override
	public void onDisconnected()
	{
		connected = false;
		stopKeepAlive();
		// Only the first failure after a success tells the engine it disconnected; retries stay
		// silent.
		if( counter == 0 )
		{
			engine.onDisconnected();
		}
		// Starting from 0, closes with counter 0 to 9 each schedule a reconnect. The eleventh
		// close leaves counter at 11 and reports error 4012 instead.
		if( counter++ < 10 )
		{
			reconnectAfterDelay();
		}
		else if( counter == 11 )
		{
			// With counter at 11, onErrorReceived skips the retry branch and passes this error
			// straight to the engine.
			onErrorReceived( new MobileException( 4012, "Websocket connection could not be recovered" ) );
		}
	}

	@Override
	public void onErrorReceived( final MobileException exception )
	{
		LogManager.log( Constants.LogLevel.ERROR, TAG, "WebSocketComponent error occurred : " + exception.getMessage() );
		socketHandler.removeCallbacks( timeoutRunnable );
		timeoutRunnable = null;

		// Errors share the counter with closes, so any mix of them counts toward the limit of 10
		// retries.
		if( (counter++) < 10 )
		{
			reconnectAfterDelay();
		}
		else
		{
			threadDispatcher.dispatchTask( new Runnable()
			{
				@Override
				public void run()
				{
					engine.onFailedWithError( exception );
				}
			} );
		}
	}

	private void reconnectAfterDelay()
	{
		// One runnable is reused and any pending post is removed first, so bursts of failures
		// leave a single reconnect queued.
		if( reconnectRunnable == null )
		{
			reconnectRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					connect();
				}
			};
		}
		else
		{
			reconnectHandler.removeCallbacks( reconnectRunnable );
		}
		reconnectHandler.postDelayed(
				reconnectRunnable,
				400L
		);
	}
}
