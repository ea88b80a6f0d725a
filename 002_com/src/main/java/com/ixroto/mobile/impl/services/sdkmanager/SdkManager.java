package com.ixroto.mobile.impl.services.sdkmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * SDK Manager class. Handles SDK events such as entering background or foreground.
 * 
 */
public class SdkManager {
	private static final String TAG = "SdkManager";
	private static SdkManager instance;
	private ThreadDispatcher threadDispatcher = new ThreadDispatcher();

	/**
	 * Default private Constructor.
	 */
	private SdkManager() {
	}

	/**
	 * Creates a Singleton instance of this class
	 * 
	 */
	public static SdkManager getInstance() {
		// The instance is created on the first call and reused after that.
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/**
	 * Binds the notification Android service. Once bound, its binder is kept in
	 * NotificationEngine.notificationServiceBinder, where the services read it.
	 */
	public void startNotificationProcess() {
		if (NotificationEngine.notificationServiceConnection == null) {
			NotificationEngine.notificationServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					NotificationEngine.notificationServiceBinder = (NotificationAndroidService.ServiceBinder) service;
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					NotificationEngine.notificationServiceBinder = null;
				}
			};
		}
		NotificationEngine.notificationServiceIntent = new Intent(Globals.applicationContext, NotificationAndroidService.class);
		Globals.applicationContext.bindService(NotificationEngine.notificationServiceIntent,
				NotificationEngine.notificationServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Method which handles various SDK related events.
	 * 
	 * @param event the SDK event to handle
	 */
	public void handleEvent(final Constants.SDKEvents event) {
		new JsonObject();
		JsonObject paramsSDK = new JsonObject();
		// The parameters get an event type only for foreground and background. Any other event
		// leaves them empty.
		switch (event) {
		case EVENT_FOREGROUND:
			paramsSDK.addProperty(ImplementationConstants.EventType.KEY, ImplementationConstants.EventType.EVENT_FOREGROUND);
			break;
		case EVENT_BACKGROUND:
			paramsSDK.addProperty(ImplementationConstants.EventType.KEY, ImplementationConstants.EventType.EVENT_BACKGROUND);
			break;
		default:
			break;
		}
	}

}
