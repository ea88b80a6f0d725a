/*
 * Handles push messages that arrive through the GCM client library for the Kandy SDK. For each
 * message, the service holds a wake lock shared by all instances, takes the JSON text from the
 * "message" extra and turns it into an event with PushEventFactory. It then passes that event to
 * the push handler it got from PushCoreService. When a registration id arrives, the service stores
 * it on the session user and then registers it with the push module.
 */
package com.ixroto.kandy.api.services.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.impl.EventsHandler;
import com.ixroto.kandy.core.impl.PushMode;
import com.ixroto.kandy.core.impl.PushService;
import com.ixroto.kandy.core.services.PushCoreService;
import com.ixroto.kandy.push.factory.PushEventFactory;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyGCMPushService extends GCMBaseIntentService {

	private static final String TAG = KandyGCMPushService.class.getSimpleName();

	/**
	 * Since GCM is handled by the kandy SDK, the snd ID will always be the same
	 */
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Push handler taken from PushCoreService by init(); if it is null, onMessage still parses
	 * each message but dispatches nothing.
	 */
	EventsHandler mHandler;
	
	/**
	 * Static, so every instance of the service shares one wake lock; it is created on the first
	 * message and reused after that.
	 */
	private static PowerManager.WakeLock mWakeLock = null;

	/**
	 * Only this constructor calls init(), so only instances built this way get a push handler.
	 */
	public KandyGCMPushService() {
		super(GCM_SENDER_ID);
		KandyLog.d(TAG, "KandyGCMPushService: ");
		init();
	}

	/**
	 * Does not call init(), so mHandler stays null and onMessage drops every event after parsing
	 * it.
	 */
	protected KandyGCMPushService(String senderId) {
		super(senderId);
		KandyLog.d(TAG, "KandyPushService: senderId: " + senderId);
	}

	private void init() {
		mHandler = PushCoreService.getInstance().getPushHandler();

	}

	@Override
	protected void onError(Context context, String errorId) {
		KandyLog.d(TAG, "onError: context: " + context + " errorId: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		KandyLog.d(TAG, "onMessage: context: " + context + " intent: " + intent);
		
		// Partial wake lock: the CPU keeps running while the screen can stay off, so processing
		// can finish.
		if ( mWakeLock == null){
			// get a partial wake lock (screen off, cpu on)
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gcm wake lock");
		}
		//	Get a wake lock
		mWakeLock.acquire();
		
		// Each early return below releases the lock first, so every return path keeps one release
		// for the acquire above.
		if (null == intent) {
			//	Release the wake lock
			mWakeLock.release();
			KandyLog.e(TAG, "onMessage: intent data is null");
			return;
		}
		
		Bundle dataBundle = intent.getExtras();
		if (null == dataBundle) {
			//	Release the wake lock
			mWakeLock.release();
			KandyLog.e(TAG, "onMessage: intent Bundle data is null");
			return;
		}
		
		JSONObject jObject = null;
		try {
			// A Kandy push carries its payload as JSON text in the "message" extra; a push without
			// it is ignored.
			if (dataBundle.getString("message") != null){
				String str = dataBundle.getString("message");
				jObject = new JSONObject(str);
			} else {
				//	Release the wake lock
				mWakeLock.release();
				KandyLog.w(TAG, "onMessage:  message not found. this notification isn't from Kandy servers ");
				return;
			}
		} catch (JSONException e) {
			//	Release the wake lock
			mWakeLock.release();
			KandyLog.e(TAG, "onMessage:  " + e.getLocalizedMessage(), e);
			return ;
		}
		
		// The factory returns null for payloads it does not recognise, and those are dropped
		// below.
		IKandyEvent event = PushEventFactory.createPushEvent(jObject, PushMode.NORMAL_PUSH, PushService.GCM);
		if (null == event) { // the notification wasn't for KSE
			//	Release the wake lock
			mWakeLock.release();
			KandyLog.w(TAG, "onMessage:  this notification isn't from Kandy servers, ignore it");
			return;
		}
		
		// handleEvents takes a list, so the single event is wrapped in a list of capacity one; the
		// second argument is passed as null.
		ArrayList<IKandyEvent> eventsList = new ArrayList<IKandyEvent>(1);
		eventsList.add(event);

		// Invoke the handler
		if (null != mHandler) {
			mHandler.handleEvents(eventsList, null);
		}
		
		//	Release the wake lock
		mWakeLock.release();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		KandyLog.d(TAG, "onRegistered: context: " + context + " registrationId: " + registrationId);

		// The id is stored on the session user before it is sent to the push module.
		KandyCore.getInstance().getSessionManager().getUser().setPushGCMRegistrationId(registrationId);
		KandyCore.getInstance().getModules().getPushModule().register(registrationId, null, EPushServiceProvider.FCM.name(), null);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		KandyLog.d(TAG, "onUnregistered: context: " + context + " registrationId: " + registrationId);
	}
}
