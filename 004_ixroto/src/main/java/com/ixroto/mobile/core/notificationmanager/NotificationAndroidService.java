/*
 * Provides an Android service that holds no notification state of its own; clients that bind to it
 * get a binder whose methods pass straight through to the NotificationEngine singleton. Through
 * the binder they can feed it raw messages, ask it to connect, add or remove receivers for a
 * topic, and read its receiver map. When the service is destroyed it disconnects the engine if the
 * engine reports a live connection.
 */
package com.ixroto.mobile.core.notificationmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAndroidService extends Service
{

    private final IBinder notificationServiceBinder = new ServiceBinder();

    private static final String TAG = "NotificationAndroidServiceComponent";

    @Override
    public void onCreate()
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onCreate is called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onStart command is called");
        // START_NOT_STICKY tells Android not to recreate the service after it is killed unless new
        // start intents are pending, so work done through the binder does not come back on its
        // own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onBind method is called");
        // The same binder instance is returned for every bind, so all bound clients share it.
        return notificationServiceBinder;
    }

    /**
     * Each method resolves NotificationEngine.getInstance() on every call, so the binder behaves
     * the same however long it is held.
     */
    public class ServiceBinder extends Binder
    {
        public void sendBroadCastMessage(String message)
        {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Binder-sendBroadCastMessage is called");
            // A message pushed in here takes the same path as one that arrives over the engine's
            // own connection.
            NotificationEngine.getInstance().onMessageReceived(message);
        }

        // This will connect the notification engine
        public void connectToSpidr()
        {
            NotificationEngine.getInstance().connect();
        }

        public void subscribeToMessageList(String messageTopic,
                NotificationEngineInterface messageReceiver)
        {
            NotificationEngine.getInstance()
            .addReceiverToMessageList(messageTopic,
                    messageReceiver);
        }

        public void unsubscribeFromMessageList(String messageTopic,
                NotificationEngineInterface messageReceiver)
        {
            NotificationEngine.getInstance()
            .removeReceiverFromMessageList(messageTopic,
                    messageReceiver);
        }

        /**
         * Returns whatever map the engine's getReceivers gives, keyed by topic with the receivers
         * subscribed to each.
         */
        public HashMap<String, ArrayList<NotificationEngineInterface>> getReceiverList()
        {
            return NotificationEngine.getInstance().getReceivers();
        }
    }
    
    @Override
    public void onDestroy()
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onDestroy method is called");
        // The check avoids sending a disconnect to an engine that is not connected.
        if (NotificationEngine.getInstance().isConnected())
        {
           LogManager.log(Constants.LogLevel.INFO, TAG, "Sending disconnect request to the notification engine");
            NotificationEngine.getInstance().disconnect();
        }
        
    }

}
