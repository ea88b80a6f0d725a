/*
 * Keeps a server registration and a presence watch alive by renewing them on timers inside an
 * Android bound service. Clients bind, get the single ServiceBinder, set its RegistrationService,
 * then call renewRegistration or the start and stop watching methods. Registration renewals
 * reschedule themselves on a Handler at half the expiry time, while watch renewals run on one
 * background thread that sleeps for an interval derived from the server's reply. Watched contacts
 * live in the binder's renewContactList, and each watch result becomes a JSON presence event fed
 * to NotificationEngine as if it had come from the server.
 */
package com.ixroto.mobile.impl.services.registration;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.RegistrationStates;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.registration.requestadapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;
import com.ixroto.mobile.impl.utilities.NetworkUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralRenewalAndroidService extends Service {
	/**
	 * Created in onCreate, so binder calls that schedule renewals must come after the service is
	 * created; posted renewals run on that Handler's thread.
	 */
	private Handler renewRegHandler;
	/**
	 * Holds the one pending registration renewal so a new schedule, or onDestroy, can cancel it.
	 */
	private Runnable renewRunnable;
	private Thread renewPresenceWatchThread;
	/**
	 * Volatile so the watch thread sees onDestroy clearing it and leaves its loop.
	 */
	protected volatile boolean watchingRunThread;
	/**
	 * Every onBind returns this same binder, so all bound clients share its contact list and
	 * timers.
	 */
	private final IBinder registrationServiceBinder=new ServiceBinder();
	private static final String TAG="RegistrationAndroidService";
	
	/**
	 * setRegistrationService must be called before renewRegistration, which reads
	 * registrationService directly.
	 */
	public class ServiceBinder extends Binder {
		private RegistrationService registrationService;
		/**
		 * Contacts being watched, kept without duplicates; the watch thread reads it to build each
		 * renewal request.
		 */
		private List<String> renewContactList = new ArrayList<>();
		/**
		 * Last list passed to stopWatchingPresence, read by the stop callbacks to say which
		 * contacts a result covers.
		 */
		private List<String> tempStopContactList;
		/**
		 * Seconds the watch thread sleeps before each renewal; a successful watch reply replaces
		 * the whole object rather than updating it.
		 */
		private volatile AtomicInteger waitTime;
		
		protected void setRegistrationService(final RegistrationService registrationService) {
			this.registrationService=registrationService;
		}
		
		protected GeneralRenewalAndroidService getService() {
			return GeneralRenewalAndroidService.this;
		}

				
		/**
		 * Schedules the next renewal first, so the chain continues even when nothing is sent now,
		 * such as while not REGISTERED or offline.
		 */
		protected void renewRegistration(final SubscriptionParametersInterface subscriptionParameters) {
			renewRegistrationAfterDelay(subscriptionParameters);
			if (registrationService.getRegistrationState().equals(RegistrationStates.REGISTERED) && NetworkUtility.getInstance().isNetworkAvailable()) {
				RequestAdapterFactory.createRequestAdapter().sendReSubscriptionRequest(subscriptionParameters, new RestResponseHandler("subscribeResponse","RenewRegistationResponseHandler") {
					
					@Override
					public void onFinish(RestResponse response) {
						LogManager.log(LogLevel.INFO, TAG, "on Finish call "+response.getReasonPhrase());
						try {
							String responseBody= response.getResponseBody();
							Config.notificationChannel = new SubscriptionWrapper(responseBody).getNotificationChannel();
							// Keeps the text after the last '/', so a channel ending in
							// "/channels/abc" gives "abc"; with no '/', lastIndexOf gives -1 and
							// the whole string is kept.
							Config.notificationChannelID = Config.notificationChannel.substring(Config.notificationChannel.lastIndexOf('/') + 1);
							LogManager.log(LogLevel.INFO, TAG, "resubscribe() :: Resubscribe Success!!");
							NotificationEngine instance = NotificationEngine.getInstance();
							if (!instance.isConnected()) {
								instance.connect();
							}
							LogManager.log(LogLevel.INFO, TAG, "Renewregister request is successfully sent");
						} catch (JSONException e) {
							LogManager.log(LogLevel.ERROR, TAG, "Malformed JSON "+e.getMessage());
						}
					}
					
					@Override
					public void onFail(final MobileError error) {
						LogManager.log(LogLevel.WARNING, TAG, "Renew registration failed. "+error.getErrorCode() + " - " + error.getErrorMessage());
						// Code 39 marks the registration DEREGISTERED and registers again with the
						// saved parameters and the same listener; code 4003 is only logged; any
						// other code reaches the listener through the dispatcher.
						if (error.getErrorCode()==39) {
							RegistrationService.getInstance().setRegistrationState(null, RegistrationStates.DEREGISTERED);
							RegistrationService.getInstance().registerToServer(Config.subscriptionParameters, RegistrationService.getInstance().getRegistrationListener());
						} else if(error.getErrorCode()!=4003){
							registrationService.threadDispatcher.dispatchCallback(new Runnable() {
								
								@Override
								public void run() {
									registrationService.getRegistrationListener().registerFailed(error);
								}
							});
						}
					}
				});
			}
		}
		
		protected void renewRegistrationAfterDelay(final SubscriptionParametersInterface subscriptionParameters) {
			// Expiry is in seconds and is converted to milliseconds when posted; an expiry of 3600
			// renews after 1800 seconds, or 1,800,000 ms.
			long renewDelay = subscriptionParameters.getExpireTime() / 2; //Renew after half of the expiry time
			LogManager.log(LogLevel.TRACE, TAG, "renew time : "+renewDelay);
			// The cast needs a SubscriptionParameters instance, otherwise a ClassCastException is
			// thrown; the stored value is what the code-39 path re-registers with.
			Config.subscriptionParameters = (SubscriptionParameters) subscriptionParameters;
			// Removing the old runnable keeps a single renewal chain when this is called again
			// before the last delay ends.
			if (null != renewRunnable) {
				renewRegHandler.removeCallbacks(renewRunnable);
			}
			renewRunnable = new Runnable() {
				
				@Override
				public void run() {
					renewRegistration(subscriptionParameters);
				}
			};
			renewRegHandler.postDelayed(renewRunnable, renewDelay * 1000);
		}
		
		/**
		 * Sends a watch for only the given contacts; on a zero statusCode it reports "started"
		 * with the whole tracked list and starts the renewal thread or changes its interval.
		 */
		protected void startWatchingPresence(final List<String> contactList) {
			RestPostRequest restPostRequest = getRestPostRequest("watch", contactList);
			if (restPostRequest != null) {
				try {
					RestManager.getInstance().execute(restPostRequest, new RestResponseHandler("presenceWatcherResponse","PresenceWatcherResponseHandler") {
						
						@Override
						public void onFinish(RestResponse response) {
							try {
								JSONObject responseListenerJson = new JSONObject(response.getResponseBody());
								int statusCode = responseListenerJson.getJSONObject("presenceWatcherResponse").getInt("statusCode");
								if (statusCode == 0) {
									int expiryValue = responseListenerJson.getJSONObject("presenceWatcherResponse").getInt("expiryValue");
									// The next watch renewal is 600 less than the server expiry,
									// or half the expiry when that is longer, in seconds. For
									// example, an expiryValue of 3600 waits 3000 seconds.
									expiryValue=Math.max(expiryValue-600, expiryValue/2);
									createStartWatchingMessage(true,getContactList(), "");
									startWatchingThread(expiryValue);
								}
							} catch (JSONException e) {
								createStartWatchingMessage(false,getContactList(), "Start watching failed :: "+e.getMessage());
							}
						}
						
						@Override
						public void onFail(MobileError error) {
							createStartWatchingMessage(false,getContactList(), "Start watching failed :: "+error.getErrorMessage());
						}
					});
					// Contacts join the tracked list once the request is handed to RestManager,
					// before any reply, so later renewals include them whatever the reply; if
					// execute throws they are not added.
					addContactList(contactList);
				} catch (Exception e) {
					createStartWatchingMessage(false,contactList, e.getMessage());
				}
			}
		}
		
		/**
		 * A null or empty list makes getRestPostRequest return null, so nothing is sent and no
		 * event is reported.
		 */
		protected void stopWatchingPresence(final List<String> contactList) {
			RestPostRequest restPostRequest = getRestPostRequest("stopwatch", contactList);
			if (restPostRequest != null) {
				try {
					RestManager.getInstance().execute(restPostRequest, new RestResponseHandler("presenceWatcherResponse","PresenceWatcherResponseHandler") {
						
						@Override
						public void onFinish(RestResponse response) {
							createStopWatchingMessage(true,tempStopContactList, "");
						}
						
						@Override
						public void onFail(MobileError error) {
							createStopWatchingMessage(false,tempStopContactList, "Stop watching failed :: "+error.getErrorMessage());
						}
					});
					// The list is stored after execute returns, and the stop callbacks report
					// whatever tempStopContactList holds when they run.
					removeContactList(contactList);
					tempStopContactList=contactList;
				} catch (Exception exception) {
					createStopWatchingMessage(false,contactList, exception.getMessage());
				}
			}
			
		}
		/**
		 * Builds {"notificationMessage":{"eventType":"presenceListener","presenceEvent":...,
		 * "presenceEventError":..., "presenceEventData":[contacts]}}; a null list gives an empty
		 * array.
		 */
		private void createStartWatchingMessage(boolean success,List<String> contactList,String errorMessage) {
			JSONObject notificationMessage = new JSONObject();
			JSONObject presenceNotificationJson = new JSONObject();
			try {
				presenceNotificationJson.put("eventType", "presenceListener");
				presenceNotificationJson.put("presenceEvent", success?"started":"startFailed");
				presenceNotificationJson.put("presenceEventError", errorMessage);
				presenceNotificationJson.put("presenceEventData", new JSONArray());
				if (contactList!=null) {
					for(String contact : contactList) {
						presenceNotificationJson.getJSONArray("presenceEventData").put(contact);
					}
				}
				notificationMessage.put("notificationMessage", presenceNotificationJson);
				NotificationEngine.getInstance().onMessageReceived(notificationMessage.toString());	
			} catch (JSONException e) {
				LogManager.log(LogLevel.ERROR, TAG, e.getMessage());
			}
		}
		/**
		 * Same message shape with "stopped" or "stopFailed"; contactList must be non-null because
		 * it is iterated without a check.
		 */
		private void createStopWatchingMessage(boolean success,List<String> contactList,String errorMessage) {
			JSONObject notificationMessage = new JSONObject();
			JSONObject presenceNotificationJson = new JSONObject();
			try {
				presenceNotificationJson.put("eventType", "presenceListener");
				presenceNotificationJson.put("presenceEvent", success?"stopped":"stopFailed");
				presenceNotificationJson.put("presenceEventError", errorMessage);
				presenceNotificationJson.put("presenceEventData", new JSONArray());
				for(String contact : contactList) {
					presenceNotificationJson.getJSONArray("presenceEventData").put(contact);
				}
				notificationMessage.put("notificationMessage", presenceNotificationJson);
				NotificationEngine.getInstance().onMessageReceived(notificationMessage.toString());
			} catch (JSONException e) {
				LogManager.log(LogLevel.ERROR, TAG, e.getMessage());
			}
		}
		
		/**
		 * waitTime is set before the alive check, so a running thread uses the new interval from
		 * its next sleep, while a sleep already under way keeps the old one.
		 */
		private void startWatchingThread(final int time) {
			waitTime = new AtomicInteger(time);
			if (renewPresenceWatchThread != null && renewPresenceWatchThread.isAlive()) {
				return;
			}
			renewPresenceWatchThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					watchingRunThread=true;
					// Each pass sleeps, sends one renewal and continues; any other path reaches
					// the break, so the thread ends when the list is empty, no request can be
					// built or the sleep throws.
					while(watchingRunThread && !renewPresenceWatchThread.isInterrupted()) {
						try {
							TimeUnit.SECONDS.sleep(waitTime.get());
							// An empty tracked list falls through to the break, and a later
							// successful startWatchingPresence starts a fresh thread.
							if (!renewPresenceWatchThread.isInterrupted() && getContactList().size()!=0) {
								// Passing null makes getRestPostRequest send the whole tracked
								// list.
								RestPostRequest restPostRequest= getRestPostRequest("watch", null);
								if (restPostRequest != null) {
									RestManager.getInstance().execute(restPostRequest, new RestResponseHandler("presenceWatcherResponse", "PresenceWatcherResponseHandler") {
										
										@Override
										public void onFinish(RestResponse response) {
											try {
												JSONObject responseListenerJson = new JSONObject(response.getResponseBody());
												int statusCode = responseListenerJson.getJSONObject("presenceWatcherResponse").getInt("statusCode");
												if (statusCode == 0) {
													int expiryValue = responseListenerJson.getJSONObject("presenceWatcherResponse").getInt("expiryValue");
													expiryValue=Math.max(expiryValue-600, expiryValue/2);
													// The new interval takes effect at the next sleep
													// that begins after this callback runs.
													waitTime=new AtomicInteger(expiryValue);
													createStartWatchingMessage(true, getContactList(), "");
												}
											} catch (JSONException e) {
												createStartWatchingMessage(false, getContactList(), "Start watching failed :: "+response.getReasonPhrase());
											}
										}
										
										@Override
										public void onFail(MobileError error) {
											createStartWatchingMessage(false, getContactList(), "Start watching failed :: "+error.getErrorMessage());
										}
									});
									// Keep renewing only while requests can be sent
									continue;
								} else {
									createStartWatchingMessage(false,getContactList(), "General Renewal Service failed :: RestPostRequest is null");
								}
							}
						} catch (Exception e) {
							// Interruption from onDestroy lands here during the sleep, so it also
							// sends a startFailed event before the loop breaks.
							LogManager.log(LogLevel.ERROR, TAG, "Thread interrupted!");
							createStartWatchingMessage(false,getContactList(), "Start watching failed :: "+e.getMessage());
						}
						break;
					}
				}
			});
			renewPresenceWatchThread.setName("com.ixroto.mobile.renewPWThread");
			renewPresenceWatchThread.start();
		}
		
		/**
		 * Builds {"presenceWatcherRequest":{"action":..., "userList":[...]}} for the user's
		 * presenceWatcher URL; a null list means the tracked list, a stopwatch with no contacts
		 * gives null, and a watch may carry an empty userList.
		 */
		private RestPostRequest getRestPostRequest(String action,
				List<String> contactList) {
			JSONObject presenceWatcherRequest = new JSONObject();
			JSONObject watcherRequest = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			if ("stopwatch".equals(action)) {
				if (contactList == null || contactList.size() == 0) {
					return null;
				}
			}
			if (null == contactList) {
				for (String contactNumber : getContactList()) {
					jsonArray.put(contactNumber);
				}
			} else {
				for (String contactNumber : contactList) {
					jsonArray.put(contactNumber);
				}
			}
			try {
				presenceWatcherRequest.put("action", action);
				presenceWatcherRequest.put("userList", jsonArray);
				watcherRequest.put("presenceWatcherRequest", presenceWatcherRequest);
			} catch (JSONException e) {
				// A JSON failure yields null, which callers treat as nothing to send.
				return null;
			}
			String url = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/presenceWatcher";
			return new RestPostRequest(watcherRequest, url);
		}
		
		/**
		 * Returns the live list, not a copy, so callers see later additions and removals.
		 */
		private List<String> getContactList() {
			return renewContactList;
		}

		/**
		 * With [a, b] tracked, adding [b, c] gives [a, b, c].
		 */
		private void addContactList(final List<String> contactList) {
			for (String contactNumber : contactList) {
			    if (!renewContactList.contains(contactNumber)) {
					renewContactList.add(contactNumber);
				}
			}
		}

		private void removeContactList(final List<String> contactList) {
			for (String contactNumber : contactList) {
				// Since addContactList keeps no duplicates, removing the first match removes the
				// contact entirely.
				if (renewContactList.contains(contactNumber)) {
					renewContactList.remove(contactNumber);
				}
			}
		}
		
	}

	@Override
	public void onCreate() {
		LogManager.log(LogLevel.INFO, TAG, "Service created...");
		// Handler() binds to the looper of the thread running onCreate, so renewal runnables run
		// on that thread.
		renewRegHandler=new Handler();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogManager.log(LogLevel.TRACE, TAG, "Service started...");
		// START_STICKY asks the system to restart the service after it is killed.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		LogManager.log(LogLevel.INFO, TAG, "Service on Bind...");
		return registrationServiceBinder;
	}

	@Override
	public void onDestroy() {
		LogManager.log(LogLevel.INFO, TAG, "Service stoped...");
		// Cancels the pending registration renewal so it cannot fire after destruction.
		renewRegHandler.removeCallbacks(renewRunnable);
		if (renewPresenceWatchThread!=null && renewPresenceWatchThread.isAlive()) {
			// The flag is cleared before the interrupt, so the loop stops even if the interrupt
			// arrives outside the sleep.
			watchingRunThread = false;
			renewPresenceWatchThread.interrupt();
		}
	}

}
