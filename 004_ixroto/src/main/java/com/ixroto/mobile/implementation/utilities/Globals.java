package com.ixroto.mobile.implementation.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixroto.mobile.core.notificationmanager.NotificationAndroidService;
import com.ixroto.mobile.implementation.services.registration.GeneralRenewalAndroidService;

/**
 * Application's global params, which can use any class
 * @see Context
 * @see Intent                                                       
 * @see ServiceConnection 
 * @see NotificationAndroidService
 * @see GeneralRenewalAndroidService
 */
public class Globals {
	
	// context
	/** global context of the application*/
	public static Context applicationContext; 
	
	// notification service connection
	/** notification service intent*/
	public static Intent notificationServiceIntent;
	/** notification service connection */
	public static ServiceConnection notificationServiceConnection; 
	/** notification service binder object*/
	public static NotificationAndroidService.ServiceBinder notificationServiceBinder;
	
	// general renewal service connection
	/** renewal service intent*/
	public static Intent generalRenewalServiceIntent;
	/** renewal service connection */
	public static ServiceConnection generalRenewalServiceConnection;
	/** renewal service binder object*/
	public static GeneralRenewalAndroidService.ServiceBinder generalRenewalServiceBinder;
}
