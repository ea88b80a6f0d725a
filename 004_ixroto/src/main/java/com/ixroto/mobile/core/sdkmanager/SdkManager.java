package com.ixroto.mobile.core.sdkmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.notificationmanager.NotificationAndroidService;
import com.ixroto.mobile.implementation.utilities.Globals;

/**
 * SDK manager is responsible of to manage applications lifecycle.
 */
public class SdkManager {

    /**
     * Tag name of the class
     */
    private static final String TAG = "SdkManager";

    /**
     * Holds whether Ixroto engine is connected or not.
     */
    private boolean engineConnected = false;

    /**
     * Instance of SDK Manager
     */
    private static SdkManager instance;

    /**
     * Private constructor.
     */
    private SdkManager() {

        // creating the notificationServiceIntent
        Globals.notificationServiceIntent = new Intent(Globals.applicationContext, NotificationAndroidService.class);
    }

    /**
     * This method is used to get the instance of SdkManager.
     *
     * @return Returns the instance of the SdkManager.
     */
    public static SdkManager getInstance() {

        // Check if the instance of the class is already created
        if (instance == null) {

            // creating new instance of the class
            instance = new SdkManager();
        }

        // Instance of the class is returned.
        return instance;
    }

    /**
     * This method is used to free the resources.
     */
    public void freeResources() {
        // The unbind is sent only if a bind was requested by startNotificationProcess.
        stopNotificationProcess();
    }

    /**
     * This method will propagate events to Notification Service for notifying SDK.
     *
     * @param event Event object.
     */
    public void handleEvent(Constants.SDKEvents event) {
        JsonObject notificationMessage = new JsonObject();
        JsonObject event_Object = new JsonObject();
        // Events other than background and foreground match neither case and are still sent, with
        // no eventType added.
        switch (event) {
            case EVENT_BACKGROUND:
                event_Object.addProperty("eventType", "enteredBackGround");
                break;
            case EVENT_FOREGROUND:
                event_Object.addProperty("eventType", "comesForeGround");
                break;
        }
        // Check if the NotificationServiceBinder object is null
        if (Globals.notificationServiceBinder == null) {
            // Events raised before onServiceConnected has stored the binder are dropped here and
            // only logged.
            LogManager.log(Constants.LogLevel.ERROR, TAG, "NotificationServiceBinder was null");
            return;
        }

        notificationMessage.add("notificationMessage", event_Object);
        Globals.notificationServiceBinder.sendBroadCastMessage(notificationMessage.toString());
    }

    /**
     * This method is used to start the NotificationService process, if it is not running, for handling SDK
     * functionalities that can be only available when the application is in background or closed.
     */
    public void startNotificationProcess() {

        // if the engineConnected, then binding is successful and the there is no need to
        // create service connection
        if (engineConnected) {
            return;
        }
        // The intent comes from the constructor, which reads Globals.applicationContext, so that
        // context must be set before the first getInstance call.
        Globals.applicationContext.bindService(Globals.notificationServiceIntent, getNotificationServiceConnection(),
                Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, not on connection, so repeated calls bind only
        // once.
        engineConnected = true;
    }

    /**
     * This method is used to stop the NotificationService process.
     */
    public void stopNotificationProcess() {

        // Nothing to unbind if no bind was requested
        if (!engineConnected) {
            return;
        }
        // Unbinds this service
        Globals.applicationContext.unbindService(getNotificationServiceConnection());
        engineConnected = false;
        LogManager.log(Constants.LogLevel.INFO, TAG, "Android Service - Notification service was successfully " +
                "unbinded");

    }

    /**
     * This method provides the instance of the ServiceConnection.
     *
     * @return the notification service connection
     */
    private ServiceConnection getNotificationServiceConnection() {

        // Created once and kept in Globals so unbindService gets the same connection object that
        // bindService received; Android matches them by object.
        if (Globals.notificationServiceConnection == null) {
            Globals.notificationServiceConnection = new ServiceConnection() {

                // Empty: after a disconnect the binder and engineConnected keep their last values.
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // after the connection, notificationServiceBinder will get a value
                    Globals.notificationServiceBinder = (NotificationAndroidService.ServiceBinder) service;

                    JsonObject notificationMessage = new JsonObject();
                    JsonObject event_Object = new JsonObject();
                    event_Object.addProperty("eventType", "notificationServiceStarted");
                    // creating the message
                    notificationMessage.add("notificationMessage", event_Object);
                    // Announces the service start once per connection, before any event from
                    // handleEvent can get through.
                    Globals.notificationServiceBinder.sendBroadCastMessage(notificationMessage.toString());

                    engineConnected = true;
                }
            };
        }

        return Globals.notificationServiceConnection;
    }

}
