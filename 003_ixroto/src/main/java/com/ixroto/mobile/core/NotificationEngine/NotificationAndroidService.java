/*
 * Android service that lets clients reach the NotificationEngine singleton through a bound binder.
 * Each ServiceBinder method forwards straight to the engine: injecting a raw message, connecting,
 * subscribing or unsubscribing a receiver, and reading the receiver map. Publisher reads that map
 * through this binder. When the service is destroyed, it disconnects the engine if the engine is
 * still connected.
 */
package com.ixroto.mobile.core.NotificationEngine;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAndroidService extends Service {

    private static final String TAG = "NotificationAndroidServiceComponent";
    /**
     * One binder instance is created per service and returned from every onBind call.
     */
    private final IBinder notificationServiceBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {

        /**
         * Runs a raw JSON string through the engine's full parse, topic lookup and publish path.
         */
        public void sendBroadCastMessage(String message){
            LogManager.log(Constants.LogLevel.INFO, TAG, "Binder-sendBroadCastMessage is called");
            NotificationEngine.getInstance().onMessageReceived(message);
        }
        
        public void connectToSpidr(){      
            NotificationEngine.getInstance().connect();
        }
        
        
        public void subscribeToMessageList(final String messageTopic, final NotificationEngineInterface messageReceiver) {
            NotificationEngine.getInstance().addReceiverToMessageList(messageTopic, messageReceiver);

        }
        public void unsubscribeFromMessageList(final String messageTopic, final NotificationEngineInterface messageReceiver) {
            NotificationEngine.getInstance().removeReceiverFromMessageList(messageTopic, messageReceiver);
        }
        
        /**
         * Returns the engine's own map object, not a copy, so changes made through it affect later
         * publishing.
         */
        public HashMap<String, ArrayList<NotificationEngineInterface>> getReceiverList() {
            return NotificationEngine.getInstance().getReceivers();
        }
    }

    @Override
    public void onCreate() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onCreate is called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onStart command is called");
        // START_STICKY asks Android to recreate the service after the system kills it, without
        // redelivering the last intent.
        return START_STICKY;
    }
   
    @Override
    public IBinder onBind(Intent arg0) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onBind method is called");
        return notificationServiceBinder;
    }
   
    @Override
    public void onDestroy() {
	        LogManager.log(Constants.LogLevel.INFO, TAG, "onDestroy method is called");
	
	        if (NotificationEngine.getInstance().isConnected()) {
	            LogManager.log(Constants.LogLevel.INFO, TAG, "Sending disconnect request to the notification engine");
	            NotificationEngine.getInstance().disconnect();
	        }
    }
}
