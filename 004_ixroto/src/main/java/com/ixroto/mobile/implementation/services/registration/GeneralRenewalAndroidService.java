/*
 * Keeps a bound service's two repeating background jobs: one resends a subscription PUT every half
 * expire period, the other resends a presence "watch" POST for the contacts being watched. The
 * binder builds each JSON request, passes it to RestManager with a GeneralResponseHandler tagged
 * by HANDLER_TYPE, and the handler routes results to the registration or presence listener. Shared
 * state includes the Config fields, the watched-contact list, the refresh wait and the two loop
 * flags. The watch loop starts only after a start-watch response with HTTP 200 and statusCode 0,
 * and onDestroy stops both loops.
 */
package com.ixroto.mobile.implementation.services.registration;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestPutRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.implementation.utilities.LocalizationUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralRenewalAndroidService extends Service {
	private static final String TAG = "RegistrationAndroidService";

	/**
	 * Every client that binds gets this same binder, so all clients share one contact list, one
	 * set of listeners and one thread of each kind.
	 */
	private final IBinder registrationServiceBinder = new ServiceBinder();
	private Thread renewRegstrationThread;
	private Thread startWatchingThread;
	/**
	 * The loops read these volatile flags on each pass; onDestroy and stop_WatchingThread clear
	 * them so a loop exits even if its interrupt is missed.
	 */
	protected volatile boolean registrationRunThread;
	protected volatile boolean watchingRunThread;

	@Override
	public void onCreate() {
		LogManager.log(LogLevel.INFO, TAG, "Service created...");
		registrationRunThread = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogManager.log(LogLevel.TRACE, TAG, "Service started...");
		// START_NOT_STICKY tells Android not to recreate the service after it is killed unless
		// start intents are still pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogManager.log(LogLevel.INFO, TAG, "Service on Bind...");
		return registrationServiceBinder;
	}

	@Override
	public void onDestroy() {
		LogManager.log(LogLevel.INFO, TAG, "Service stoped...");
		// The flag is cleared before the interrupt, so the loop ends whether the interrupt arrives
		// during sleep or between checks.
		if (renewRegstrationThread != null && renewRegstrationThread.isAlive()) {
			registrationRunThread = false;
			renewRegstrationThread.interrupt();
		}
		if (startWatchingThread != null) {
			if (startWatchingThread.isAlive()) {
				watchingRunThread = false;
				startWatchingThread.interrupt();
			}
		}
	}

	public class ServiceBinder extends Binder {

		/**
		 * Contacts now being watched, kept free of duplicates by addContactList; the refresh loop
		 * stops when it is empty.
		 */
		private List<String> renewContactList = new ArrayList<String>();
		/**
		 * The list from the latest stopWatching call, reported back by the stop-watch handlers.
		 */
		private List<String> tempStopContactList;
		/**
		 * Seconds between watch refreshes; the loop reads it before each sleep, so a replacement
		 * takes effect on the next pass.
		 */
		private volatile AtomicInteger waitTime;

		private PresenceApplicationListener presenceApplicationListener;
		private RegistrationApplicationListener registrationApplicationListener;

		public GeneralRenewalAndroidService getService() {
			return GeneralRenewalAndroidService.this;
		}

		public RestManager getRestManager() {
			return RestManager.getInstance();
		}

		public void renewRegistration(final SubscriptionParametersInterface newSubscriptionParameters,
				final RegistrationApplicationListener applicationListener) {

			// Integer halving: an expire time of 3600 gives 1800 seconds, while 1 or 0 gives 0, so
			// the loop would send requests with no pause.
			final long renewTime = newSubscriptionParameters.getExpireTime() / 2;
			LogManager.log(LogLevel.TRACE, TAG, "renew time : " + renewTime);
			Config.subscriptionParameters = newSubscriptionParameters;
			// The request is built once and the same body and URI are resent on every pass; a null
			// return means the failure was already reported, so no thread starts.
			final RestPutRequest restPutRequest = getRestPutRequest(newSubscriptionParameters, applicationListener);
			if (restPutRequest != null) {
				registrationApplicationListener = applicationListener;
				if (renewRegstrationThread != null && renewRegstrationThread.isAlive()) {
					renewRegstrationThread.interrupt();
				}
				renewRegstrationThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Re-arms the shared flag, so a renewal started after an earlier onDestroy
						// still runs.
						registrationRunThread = true;
						while (registrationRunThread && !renewRegstrationThread.isInterrupted()) {
							try {
								LogManager.log(LogLevel.INFO, TAG, "RegisterMethodInvoke : renewTime -" + renewTime);
								// The first renewal is sent only after one full period, not at
								// once.
								TimeUnit.SECONDS.sleep(renewTime);

								if (!renewRegstrationThread.isInterrupted()) {
									try {
										// Failures inside the request go to the renewRegistration
										// handler; only an exception thrown by execute itself is
										// reported here, and the loop keeps going.
										getRestManager().execute(restPutRequest,
												getResponseHandler(HANDLER_TYPE.renewRegistration));
									} catch (Exception e) {
										LogManager.log(LogLevel.ERROR, TAG,
												"resubscribe() :: " + e.getLocalizedMessage());
										applicationListener.renewRegistrationFailed(new MobileError(
												7, "Android Service failed. :: "
														+ e.getMessage()));
									}
								}
							} catch (InterruptedException e) {
								// An interrupt during sleep ends the loop for good; a new call to
								// renewRegistration is needed to restart it.
								LogManager.log(LogLevel.ERROR, TAG, "Thread interrupted!");
								break;
							}
						}
					}
				});

				renewRegstrationThread.start();
			}
		}

		private RestPutRequest getRestPutRequest(final SubscriptionParametersInterface newSubscriptionParameters,
				RegistrationApplicationListener applicationListener) {

			JSONObject mainObject = new JSONObject();

			JSONObject subscribeRequest = new JSONObject();

			JSONArray servicesSubscriptionParameterList = new JSONArray();

			try {

				// Builds {"subscribeRequest":{expires, service, localization, notificationType}},
				// plus pollingTimer when long polling applies.
				for (String serviceType : newSubscriptionParameters.getServices()) {
					servicesSubscriptionParameterList.put(serviceType);
				}

				subscribeRequest.put("expires", newSubscriptionParameters.getExpireTime());
				subscribeRequest.put("service", servicesSubscriptionParameterList);
				subscribeRequest.put("localization", LocalizationUtility.getDefaultLocalization());
				subscribeRequest.put("notificationType",
						newSubscriptionParameters.getNotificationType().toString());

				// The global Config notification type is tested here, not the type in the passed
				// parameters.
				if (Config.notificationType.equals(Constants.NotificationType.LongPolling)) {
					subscribeRequest.put("pollingTimer", 30);
				}

				mainObject.put("subscribeRequest", subscribeRequest);
			} catch (JSONException e) {
				applicationListener.renewRegistrationFailed(new MobileError(7,
						"General Renewal Service failed. :: " + e.getMessage()));
				return null;
			}

			// Rest request with URI & message body
			final String URI = "/subscription/" + Config.notificationChannelID;
			// The URI holds the channel ID as it is at build time; later changes from a renewal
			// response do not alter this request.
			RestPutRequest restPutRequest = new RestPutRequest(mainObject, URI);
			return restPutRequest;
		}

		public GeneralResponseHandler getResponseHandler(HANDLER_TYPE handler_type) {
			return new GeneralResponseHandler(handler_type);
		}

		/**
		 * Contacts join the watched list only if execute does not throw; the refresh thread is
		 * started later by the start-watch response handler.
		 */
		public void startWatching(List<String> contactLst,
				PresenceApplicationListener startWatchingListener) {
			setPresenceApplicationListener(startWatchingListener);
			RestPostRequest request = getRestPostRequest("watch", contactLst);
			if (request != null) {
				try {
					getRestManager().execute(request, getResponseHandler(HANDLER_TYPE.start_watching_presence));
					addContactList(contactLst);
				} catch (Exception e) {
					startWatchingListener.startWatchFailed(new MobileError(4,
							"Start watching failed :: " + e.getMessage()), contactLst);
				}
			}
		}

		/**
		 * A null or empty list makes the builder return null, so nothing is sent and no listener
		 * is called; on send, contacts leave the watched list before any response arrives.
		 */
		public void stopWatching(List<String> contactLst,
				PresenceApplicationListener stopWatchingListener) {
			setPresenceApplicationListener(stopWatchingListener);
			RestPostRequest restPostRequest = getRestPostRequest("stopwatch", contactLst);
			if (restPostRequest != null) {
				try {
					getRestManager().execute(restPostRequest, getResponseHandler(HANDLER_TYPE.stop_watching_presence));
					removeContactList(contactLst);
					tempStopContactList = contactLst;
				} catch (Exception e) {
					presenceApplicationListener.stopWatchFailed(
							new MobileError(4,
									"Start watching failed :: " + e.getMessage()), contactLst);
				}
			}
		}

		/**
		 * Either the interrupt or the cleared flag ends the loop, depending on where the thread
		 * is.
		 */
		public void stop_WatchingThread() {
			if (startWatchingThread != null && startWatchingThread.isAlive()) {
				startWatchingThread.interrupt();
				watchingRunThread = false;
			}
		}

		/**
		 * Replaces any running refresh loop with a new one that re-watches all listed contacts
		 * every waitTime seconds.
		 */
		private void startWatchingThread(int expiryTime, final PresenceApplicationListener startWatchListener) {
			// The period comes from expiryValue minus 600, and the loop passes it to sleep as
			// seconds. For example, expiryValue 3600 gives 3000. A value of 600 or less is
			// non-positive, so sleep returns at once.
			waitTime = new AtomicInteger(expiryTime);
			// The old thread is captured before the field is overwritten so it can still be
			// interrupted; the new thread starts only after that interrupt.
			final Thread previousWatchingThread = startWatchingThread;

			startWatchingThread = new Thread(new Runnable() {

				@Override
				public void run() {

					watchingRunThread = true;
					while (watchingRunThread && !startWatchingThread.isInterrupted()) {

						try {
							TimeUnit.SECONDS.sleep(waitTime.get());

							if (!startWatchingThread.isInterrupted()) {
								// Nothing left to watch: the thread ends
								if (getContactList().size() == 0) {
									break;
								}
								// A null list makes the builder send every currently watched
								// contact.
								RestPostRequest request = getRestPostRequest("watch", null);
								if (request != null) {
									getRestManager().execute(request,
											getResponseHandler(HANDLER_TYPE.presence_thread_handler));
								} else {
									// For "watch" the builder returns null only on a
									// JSONException, which ends the loop after reporting.
									startWatchListener.startWatchFailed(new MobileError(
											7,
											"General Renewal Service failed :: RestPostRequest is null"),
											getContactList());
									break;
								}
							}
						} catch (Exception e) {
							// A thread that is no longer the one held in the field has been
							// replaced, so it exits quietly; only the current thread reports
							// failure.
							if (Thread.currentThread() != startWatchingThread) {
								break;
							}
							LogManager.log(LogLevel.ERROR, TAG, "Thread interrupted!");
							startWatchListener.startWatchFailed(new MobileError(7,
									"Start watching failed :: " + e.getMessage()), getContactList());
							break;
						}
					}
				}
			});

			if (previousWatchingThread != null && previousWatchingThread.isAlive()) {
				previousWatchingThread.interrupt();
			}
			startWatchingThread.start();
		}

		private RestPostRequest getRestPostRequest(String actionType, List<String> contactLst) {
			JSONObject mainObject = new JSONObject();

			JSONObject presenceWatcherRequest = new JSONObject();

			JSONArray userList = new JSONArray();

			// Only "stopwatch" rejects a missing or empty list; "watch" with an empty list still
			// sends an empty userList.
			if ("stopwatch".equals(actionType)) {
				if (contactLst == null || contactLst.size() == 0) {
					return null;
				}
			}

			// Without an explicit list, the currently watched contacts are sent
			if (contactLst == null) {
				for (String contact : getContactList()) {
					userList.put(contact);
				}
			} else {
				for (String contact : contactLst) {
					userList.put(contact);
				}
			}
			try {
				// Body shape: {"presenceWatcherRequest":{"action":..., "userList":[...]}} posted
				// to /presenceWatcher.
				presenceWatcherRequest.put("action", actionType);
				presenceWatcherRequest.put("userList", userList);

				mainObject.put("presenceWatcherRequest", presenceWatcherRequest);
			} catch (JSONException e) {
				return null;
			}

			// Rest request with URI & message body
			final String URI = "/presenceWatcher";
			RestPostRequest restPostRequest = new RestPostRequest(mainObject, URI);
			return restPostRequest;
		}

		/**
		 * Returns the binder's own list, so callers see later additions and removals.
		 */
		public List<String> getContactList() {
			return renewContactList;
		}

		/**
		 * Skips contacts already present and keeps first-added order; adding ["a","b"] then
		 * ["b","c"] gives ["a","b","c"].
		 */
		public void addContactList(List<String> contactLst) {
			for (String contact : contactLst) {
				if (!renewContactList.contains(contact)) {
					renewContactList.add(contact);
				}
			}
		}

		/**
		 * Because additions avoid duplicates, removing one occurrence removes the contact fully.
		 */
		public void removeContactList(List<String> contactLst) {
			for (String contact : contactLst) {
				if (renewContactList.contains(contact)) {
					renewContactList.remove(contact);
				}
			}
		}

		public void setPresenceApplicationListener(
				PresenceApplicationListener presenceApplicationListener) {
			this.presenceApplicationListener = presenceApplicationListener;
		}

		/**
		 * One handler is made per request; its fixed type chooses which finish and exception path
		 * runs.
		 */
		public class GeneralResponseHandler implements RestResponseHandler {
			private HANDLER_TYPE type;

			public GeneralResponseHandler(HANDLER_TYPE type) {
				this.type = type;
			}

			@Override
			public void onFinish(RestResponse restResponse) {

				switch (type) {
				case renewRegistration:
					onFinishRenewRegistration(restResponse);
					break;
				case start_watching_presence:
					onFinishStartWatching(restResponse);
					break;
				case stop_watching_presence:
					onFinishStopWatching(restResponse);
					break;
				case presence_thread_handler:
					onFinishPresenceThreadHandler(restResponse);
					break;
				default:
					break;

				}

			}

			private void onFinishRenewRegistration(RestResponse response) {
				LogManager.log(LogLevel.INFO, TAG, "on Finish call " + response.getReasonPhrase());

				// Only 201 counts as success; any other code is logged above and no listener is
				// told.
				switch (response.getResponseCode()) {
				case 201:
					String responseMessageBody = response.getResponseBody();
					SubscriptionWrapper subscriptionPool = null;

					try {
						// A body that fails to parse is logged and the method returns without
						// calling the listener.
						subscriptionPool = new SubscriptionWrapper(responseMessageBody);
					} catch (JSONException e) {
						LogManager.log(LogLevel.ERROR, TAG, "Malformed JSONException occured!");
						return;
					}

					Config.notificationChannel = subscriptionPool.getNotificationChannel();

					// Keeps the text after the last slash, e.g. "/a/b/xyz" gives "xyz"; with no
					// slash, lastIndexOf returns -1 and the whole string is kept.
					Config.notificationChannelID = Config.notificationChannel
							.substring(Config.notificationChannel.lastIndexOf('/') + 1);

					LogManager.log(LogLevel.INFO, TAG, "resubscribe() :: Resubscribe Success!!");

					break;
				default:
					// Unknown response code type
					break;
				}
			}

			private void onFinishStartWatching(RestResponse response) {
				switch (response.getResponseCode()) {
				case 200:// OK
					try {
						JSONObject responseBody = new JSONObject(response.getResponseBody());
						// A statusCode other than 0 triggers neither callback and no refresh
						// thread.
						if (responseBody.getJSONObject("presenceWatcherResponse").getInt("statusCode") == 0) {
							int expiryTime = responseBody.getJSONObject("presenceWatcherResponse").getInt(
									"expiryValue") - 600;
							// Success reports the whole watched list, not only the contacts just
							// added.
							presenceApplicationListener.startWatchSucceeded(getContactList());
							startWatchingThread(expiryTime, presenceApplicationListener);
						}
					} catch (JSONException e) {
						presenceApplicationListener.startWatchFailed(
								new MobileError(4,
										"Start watching failed :: " + e.getMessage()), getContactList());
					}
					break;
				default:
					// Unknown response code type
					presenceApplicationListener.startWatchFailed(new MobileError(4,
							"Start watching failed :: " + response.getReasonPhrase()), getContactList());
					break;
				}

			}

			private void onFinishPresenceThreadHandler(RestResponse response) {
				switch (response.getResponseCode()) {
				case 200:// OK
					try {
						JSONObject responseBody = new JSONObject(response.getResponseBody());
						if (responseBody.getJSONObject("presenceWatcherResponse").getInt("statusCode") == 0) {
							// Replaces the object in the volatile field, so the loop's next
							// waitTime.get() uses the new period.
							waitTime = new AtomicInteger(responseBody.getJSONObject("presenceWatcherResponse")
									.getInt("expiryValue") - 600);
							presenceApplicationListener.startWatchSucceeded(getContactList());
						}
					} catch (JSONException e) {
						presenceApplicationListener.startWatchFailed(new MobileError(4,
								"Start watching failed :: " + response.getReasonPhrase()), getContactList());
					}
					break;
				default:
					presenceApplicationListener.startWatchFailed(new MobileError(4,
							"Start watching failed :: " + response.getReasonPhrase()), getContactList());
					break;
				}

			}

			private void onFinishStopWatching(RestResponse response) {
				switch (response.getResponseCode()) {
				case 200:// OK
					// Reports the list from the most recent stopWatching call, which may be a
					// later call than the one this response answers.
					presenceApplicationListener.stopWatchSucceeded(tempStopContactList);
					break;
				default:
					presenceApplicationListener.stopWatchFailed(new MobileError(4,
							"Start watching failed :: " + response.getReasonPhrase()), tempStopContactList);
					break;
				}
			}

			@Override
			public void onException(Exception exception) {
				// Refresh-loop errors share the start-watch failure path and report the whole
				// watched list.
				switch (type) {
				case renewRegistration:
					registrationApplicationListener.renewRegistrationFailed(new MobileError(7,
							"General Renewal Service failed. :: " + exception.getMessage()));
					break;
				case start_watching_presence:
				case presence_thread_handler:
					presenceApplicationListener.startWatchFailed(new MobileError(4,
							"Start watching failed :: " + exception.getMessage()), getContactList());
					break;
				case stop_watching_presence:
					presenceApplicationListener.stopWatchFailed(new MobileError(4,
							"Stop watching failed :: " + exception.getMessage()), tempStopContactList);
					break;
				default:
					break;
				}
			}

		}

	}

	/**
	 * Each constant selects one response path in GeneralResponseHandler.
	 */
	public enum HANDLER_TYPE {
		renewRegistration, start_watching_presence, stop_watching_presence, presence_thread_handler
	}

}
