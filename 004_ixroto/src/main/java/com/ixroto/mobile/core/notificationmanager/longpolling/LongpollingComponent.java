/*
 * Implements the notification transport by polling. Connect starts a background thread that
 * repeatedly issues a GET on the notification channel through RestManager and passes each response
 * body to the engine. Polling runs while the static startPolling flag is true and stops on the
 * first error or on disconnect. Connection-state callbacks are passed straight to
 * NotificationEngine.
 */
package com.ixroto.mobile.core.notificationmanager.longpolling;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.notificationmanager.NotificationComponentInterface;
import com.ixroto.mobile.core.notificationmanager.NotificationEngine;
import com.ixroto.mobile.core.restmanager.RestGetRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestRequestHttpParameters;

public class LongpollingComponent implements NotificationComponentInterface {

	private NotificationEngine engine;
	private final static String TAG = "NotificationManager.LongpollingComponent";
	/**
	 * Static, so all instances share it; the constructor resets it to false, and isConnected
	 * reports it rather than the state of any socket.
	 */
	static boolean startPolling;
	/**
	 * Volatile so the polling thread sees a newer thread assigned by a later connect call.
	 */
	private volatile Thread thread;

	public LongpollingComponent(NotificationEngine ne) {
		startPolling = false;
		this.engine = ne;
	}

	/** 
	 *	Non blocking connect method creates a new thread that periodically polls the server. 
	 */
	@Override
	public void connect() {
		LogManager.log(Constants.LogLevel.INFO, TAG,"connect() :: Socket is trying to connect to "+ Config.getNotificationUrl());
		startPolling = true;
		// Running thread that will long poll for new messages.
		thread = new Thread(new Runnable() {
			public void run() {
				// Built once per thread and reused for every poll.
				RestGetRequest restGetRequest = new RestGetRequest(new RestRequestHttpParameters(), Config.notificationChannelID);
				// A second connect call replaces the thread field, so the older thread leaves the
				// loop at its next check instead of polling alongside the new one.
				while(startPolling && thread == Thread.currentThread())
				{					
					LogManager.log(Constants.LogLevel.INFO, TAG,"connect() :: LongPolling starts");
					try {
						RestManager.getInstance().execute(restGetRequest, new LongPollingListener(){
							@Override
							public void onResponseReceived(String response) {
								onMessageReceived(response);
							}
							@Override
							public void onErrorReceived(MobileException exception) {
								LongpollingComponent.this.onErrorReceived(exception);
								// An error from one request ends the loop; polling resumes only
								// after connect is called again.
								startPolling = false;
							}
						});
					}
					catch (Exception e)
					{
						LogManager.log(Constants.LogLevel.ERROR, TAG,"connect() :: "+e.getLocalizedMessage());
						LongpollingComponent.this.onErrorReceived(new MobileException(7,e.getLocalizedMessage()));
						startPolling = false;
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void onMessageReceived(String message) {
		LogManager.log(Constants.LogLevel.TRACE, TAG,"onMessageReceived() :: Method call");
		engine.onMessageReceived(message);
	}

	@Override
	public void disconnect() {
		// Only clears the flag; a request already in progress is not interrupted, and the thread
		// exits when it next checks the loop condition.
		startPolling = false;
		LogManager.log(Constants.LogLevel.INFO, TAG,"disconnect() :: Method call");
	}

	@Override
	public boolean isConnected() {
		return startPolling;
	}

	@Override
	public void onErrorReceived(MobileException exception) {
		LogManager.log(Constants.LogLevel.ERROR, TAG,"onErrorReceived() :: Method call");
		engine.onErrorReceived(exception);

	}

	@Override
	public void onDisconnected(){
		engine.onDisconnected();
	}


	@Override
	public void onConnecting(){

		engine.onConnecting();
	}

	@Override
	public void onConnected() {
		engine.onConnected();
	}

	@Override
	public void onFailedWithError(Exception error) {
		engine.onFailedWithError(error);
		
	}
}
