package com.ixroto.mobile.core.notificationmanager.websocket;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.notificationmanager.Connector;
import com.ixroto.mobile.core.notificationmanager.NotificationComponentInterface;
import com.ixroto.mobile.core.notificationmanager.NotificationEngine;
import com.ixroto.mobile.implementation.services.registration.RegistrationService;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;

/**
 * Bridges websocket callbacks to the NotificationEngine and adds a connect timeout that the
 * websocket does not enforce itself.
 */
public class WebsocketComponent implements NotificationComponentInterface {
    private static final String TAG = "NotificationManager.WebsocketComponent";
    /**
     * Delay in milliseconds for Handler.postDelayed, so 8000 gives the socket 8 seconds to
     * connect.
     */
    private static final int CONNECTION_TIMEOUT = 8000;
    private NotificationEngine engine;
    private WebSocketClient socket;
    private Handler socketHandler;
    private Runnable timeoutRunnable;

    /**
     * Constructor of WebsocketComponent. NotificationEngine should be specified.
     * 
     * @param engine the notification engine
     */
    public WebsocketComponent ( NotificationEngine engine ) {
        this.engine = engine;
    }

    /**
     * Connects websocket with given url and connection timeout period
     */
    @Override
    public void connect () {
        LogManager.log ( Constants.LogLevel.INFO , TAG , "connect() :: Socket is trying to connect to " + Config.getNotificationUrl () );
        if ( socketHandler != null ) {
            socketHandler.removeCallbacks ( timeoutRunnable );
        }
        socket = createWebsocket ();
        // The engine hears onConnecting before socket.a() is called, so it is already in the
        // connecting state when later callbacks arrive.
        onConnecting ();
        socket.connect ();
        // new Handler() binds to the calling thread's Looper, so connect() must run on a thread
        // that has one. The timeout runnable runs on that same thread.
        socketHandler = new Handler ();
        timeoutRunnable = new Runnable () {
            @Override
            public void run () {
                socket.onError ( new Exception ( "Socket connection timeout" ) );
                socket.close ();
            }
        };
        // The runnable fires unless onConnected removes it first. Each connect() replaces both the
        // handler and the runnable.
        socketHandler.postDelayed ( timeoutRunnable , CONNECTION_TIMEOUT );
    }

    /**
     * Passes message receive event to the notification engine
     */
    @Override
    public void onMessageReceived ( String response ) {
        LogManager.log ( Constants.LogLevel.TRACE , TAG , "onMessageReceived(String response) :: Method invoked" );
        engine.onMessageReceived ( response );
    }

    /**
     * Passes error to the notification engine and reports the failure
     */
    @Override
    public void onErrorReceived ( MobileException exception ) {
        LogManager.log ( Constants.LogLevel.ERROR , TAG , "WebSocketComponent error occured : " + exception.getMessage () );
        engine.onErrorReceived ( exception );
        // The engine gets two callbacks for one error, onErrorReceived first and then
        // onFailedWithError.
        onFailedWithError ( exception );
    }

    /**
     * Disconnects the WebSocket
     */
    @Override
    public void disconnect () {
        LogManager.log ( Constants.LogLevel.INFO , TAG , "disconnect() :: Socket is trying to disconnect" );
        // This is a logged no-op unless isConnected(), so a socket that is still connecting is
        // left alone.
        if ( this.isConnected() ) {
            socket.close ();
        }
        else {
            LogManager.log ( Constants.LogLevel.INFO , TAG , "socket is not disconnected because it is not connected" );
        }
    }

    @Override
    public boolean isConnected () {
        // A null socket counts as not connected. Any state other than OPEN also returns false.
        return socket != null && socket.getReadyState () == WebSocket.READYSTATE.OPEN;
    }

    /**
     * Create WebSocket connection
     * 
     * @return websocket instance
     */
    public WebSocketClient createWebsocket () {
        // connect() gets its socket through this method, so a subclass can supply a different one.
        return Connector.createWebsocket ( this );
    }

    /**
     * Get the web socket
     * 
     * @return web socket
     */
    public WebSocketClient getSocket () {
        return socket;
    }

    /**
     * Set the web socket
     * 
     * @param socket the web socket
     */
    public void setSocket ( WebSocketClient socket ) {
        this.socket = socket;
    }

    /**
     * Called after websocket connection is connected.
     * Passes this event to the notification engine
     */
    @Override
    public void onConnected () {
        // This assumes connect() has run, because socketHandler and timeoutRunnable are set only
        // there. Removing the callback here keeps the timeout from acting on a socket that did
        // connect.
        socketHandler.removeCallbacks ( timeoutRunnable );
        RegistrationService.getInstance ().registerOperationResult ( true );
        LogManager.log ( Constants.LogLevel.INFO , TAG , "onConnect() :: Socket is connected successfully" );
        engine.onConnected ();
    }

    /**
     * Called after websocket connection is disconnected.
     * Passes this event to the notification engine
     */
    @Override
    public void onDisconnected () {
        engine.onDisconnected ();
    }

    /**
     * Called while websocket is in connecting state
     */
    @Override
    public void onConnecting () {
        engine.onConnecting ();
    }

    /**
     * Called when error occurs
     */
    @Override
    public void onFailedWithError ( Exception error ) {
        engine.onFailedWithError ( error );
    }

}
