package com.ixroto.kandy.api.services.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Receives incoming GCM broadcasts and hands them to KandyGCMPushService.
 */
public class KandyGCMPushReceiver extends GCMBroadcastReceiver {

	/*
	 * Set the class name that is responsible for the GCM message - KandyGCMPushService
	 * @see com.google.android.gcm.GCMBroadcastReceiver#getGCMIntentServiceClassName(android.content.Context)
	 */
	@Override
    protected String getGCMIntentServiceClassName(Context context) {

        // The GCM library starts the intent service by this class name, so it must name
        // KandyGCMPushService.
        return KandyGCMPushService.class.getName();

    }
	
}
