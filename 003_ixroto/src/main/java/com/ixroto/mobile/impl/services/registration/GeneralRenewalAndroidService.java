/*
 * Runs as a bound Android Service with two background loops: one re-sends the subscription at half
 * its expiry time, and the other re-sends a presence "watch" request for a tracked contact list.
 * Clients bind, call setRegistrationService, then use the ServiceBinder to start renewal or to
 * start and stop watching users. Each REST reply reaches a GeneralResponseHandler whose
 * HANDLER_TYPE chooses the handling path. Presence outcomes are turned into "presenceListener"
 * JSON messages and fed to NotificationEngine.onMessageReceived. The volatile run flags and the
 * two thread fields are shared between the binder methods, the loops and onDestroy, which clears
 * the flags and interrupts the threads.
 */
package com.ixroto.mobile.impl.services.registration;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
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
import com.ixroto.mobile.impl.utilities.NetworkUtility;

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
     * onBind returns this same binder every time, so all bound clients share one contact list and
     * one pair of threads.
     */
    private final IBinder registrationServiceBinder = new ServiceBinder();
    /**
     * Read by the loop threads on each pass and written by onDestroy; volatile so that a false set
     * on the main thread is seen by the loop.
     */
    protected volatile boolean registrationRunThread;
    protected volatile boolean watchingRunThread;
    /**
     * Written by the binder methods and read by onDestroy and by the loops themselves in their
     * exit checks.
     */
    private Thread renewRegstrationThread;
    private Thread renewPresenceWatchThread;

    @Override
    public void onCreate() {

        LogManager.log(Constants.LogLevel.INFO, TAG, "Service created...");
        registrationRunThread = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Service started...");
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Service on Bind...");
        return registrationServiceBinder;

    }

    @Override
    public void onDestroy() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Service stoped...");
        // The flag is cleared before the interrupt, so the loop exits whether it wakes from sleep
        // with InterruptedException or simply rechecks its condition.
        if (renewRegstrationThread != null && renewRegstrationThread.isAlive()) {
            registrationRunThread = false;
            renewRegstrationThread.interrupt();
        }
        if (renewPresenceWatchThread != null && renewPresenceWatchThread.isAlive()) {
            watchingRunThread = false;
            renewPresenceWatchThread.interrupt();
        }
    }

    public class ServiceBinder extends android.os.Binder {

        /**
         * Must be set before the renewal loop's first wake-up, since the loop and the renewal
         * exception path both call into it.
         */
        private RegistrationService registrationService;
        /**
         * Replaced by a new AtomicInteger rather than updated in place; volatile so that the watch
         * loop reads the latest object before each sleep.
         */
        private volatile AtomicInteger waitTime;
        /**
         * Plain ArrayList with no locking, read by the watch thread and changed by the start and
         * stop methods; addContactList keeps it free of duplicates.
         */
        private List<String> renewContactList = new ArrayList<>();
        /**
         * The list from the most recent stopWatchingPresence call; both stop outcomes report it,
         * so a newer stop call replaces what an older reply would report.
         */
        private List<String> tempStopContactList;


        public void setRegistrationService(RegistrationService registrationService) {

            this.registrationService = registrationService;
        }

        public GeneralRenewalAndroidService getService() {

            return GeneralRenewalAndroidService.this;
        }

        public void renewRegistration(final SubscriptionParametersInterface subscriptionParameters, RegistrationApplicationListener registrationApplicationListener) {

            // Integer division: an expire time of 3600 gives 1800 seconds between resubscriptions,
            // and an expire time of 1 gives 0.
            final long renewTime = (subscriptionParameters.getExpireTime() / 2);
            LogManager.log(Constants.LogLevel.TRACE, TAG, "renew time : " + renewTime);

            // store subscription parameters for later subscription requests
            Config.subscriptionParameters = subscriptionParameters;

            // Each call starts a fresh thread and stores it in renewRegstrationThread, which is
            // the one onDestroy stops.
            renewRegstrationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread sets the flag itself, so a loop started after onDestroy cleared
                    // it still runs.
                    registrationRunThread = true;
                    while (registrationRunThread && !renewRegstrationThread.isInterrupted()) {
                        try {
                            LogManager.log(Constants.LogLevel.INFO, TAG, "RegisterMethodInvoke : renewTime -> " + renewTime);
                            // The sleep comes first, so the first resubscription goes out
                            // renewTime seconds after the call, not at once.
                            TimeUnit.SECONDS.sleep(renewTime);

                            if (renewRegstrationThread.isInterrupted()) {
                                break;
                            }

                            // If the state is not REGISTERED or there is no network, this cycle
                            // sends nothing and the loop sleeps again.
                            if (registrationService.getRegistrationState().equals(Constants.RegistrationStates.REGISTERED) && NetworkUtility.getInstance().isNetworkAvailable()) {

                                // The reply comes back on a renewRegistration handler, which leads
                                // to onFinishRenewRegistration or onExceptionRenewRegistration.
                                RequestAdapterFactory.createRequestAdapter().sendReSubscriptionRequest(subscriptionParameters, getResponseHandler(HANDLER_TYPE.renewRegistration));
                            }
                        } catch (InterruptedException ie) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Thread interrupted!");
                            break;
                        }
                    }

                }
            });
            renewRegstrationThread.setName("com.ixroto.mobile.renewRegThread");
            renewRegstrationThread.start();

        }

        /**
         * A fresh handler is made for each request and holds only its type, so concurrent requests
         * do not share handler state.
         */
        public GeneralResponseHandler getResponseHandler(HANDLER_TYPE handlerType) {

            return new GeneralResponseHandler(handlerType);
        }

        public class GeneralResponseHandler implements RestResponseHandler {

            private HANDLER_TYPE type;

            public GeneralResponseHandler(HANDLER_TYPE type) {

                this.type = type;
            }


            @Override
            public void onFinish(RestResponse restResponse) {

                // The switch covers all four enum values, one handling method each.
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

                }
            }

            /**
             * Renewal failures go to the registration listener. Presence request failures are
             * reported as presence failure messages.
             */
            @Override
            public void onException(final Exception e) {

                // A failed periodic re-watch is reported the same way as a failed first watch,
                // with the current contact list.
                switch (type) {
                    case renewRegistration:
                        onExceptionRenewRegistration(e);
                        break;
                    case start_watching_presence:
                    case presence_thread_handler:
                        createStartWatchingMessage(false, getContactList(), "Start watching failed :: " + e.getMessage());
                        break;
                    case stop_watching_presence:
                        createStopWatchingMessage(false, tempStopContactList, "Stop watching failed :: " + e.getMessage());
                        break;
                }
            }

            private void onFinishRenewRegistration(RestResponse restResponse) {

                LogManager.log(Constants.LogLevel.INFO, TAG, "on Finish call " + restResponse.getReasonPhrase());

                int statusCode = restResponse.getResponseCode();
                // we are waiting for 201 CREATED code, in case of any other code simply return
                if (statusCode != 201) {
                    // Any code other than 201 is dropped without calling the listener, and the
                    // stored notification channel keeps its earlier value.
                    return;
                }
                String responseBody = restResponse.getResponseBody();
                try {
                    SubscriptionWrapper wrapper = new SubscriptionWrapper(responseBody);
                    Config.notificationChannel = wrapper.getNotificationChannel();
                    // The channel ID is the text after the last '/', so ".../channels/abc" gives
                    // "abc"; a channel with no '/' is used whole, because lastIndexOf returns -1.
                    Config.notificationChannelID = Config.notificationChannel.substring(Config.notificationChannel.lastIndexOf('/') + 1);
                    LogManager.log(Constants.LogLevel.INFO, TAG, "resubscribe() :: Resubscribe Success!!");
                } catch (JSONException e) {
                    // A malformed body is only logged; Config may then hold a new channel with an
                    // old channel ID if the failure comes after the first assignment.
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Resubscribe Failed : Malformed JSONException occured!");
                }
            }

            /**
             * A 200 response with a non-zero statusCode sends a failure message and starts no thread.
             */
            private void onFinishStartWatching(RestResponse restResponse) {

                int startWatchSC = restResponse.getResponseCode();
                if (startWatchSC != 200) {
                    // A non-200 code fails at once, reporting the reason phrase with the current
                    // contact list.
                    createStartWatchingMessage(false, getContactList(), "Start watching failed :: " + restResponse.getReasonPhrase());
                    return;
                }
                try {
                    JSONObject response = new JSONObject(restResponse.getResponseBody());
                    if (response.getJSONObject("presenceWatcherResponse").getInt("statusCode") == 0) {
                        // The renewal interval is 600 less than the expiry. For example,
                        // expiryValue 3600 gives 3000, which startWatchingThread sleeps as
                        // seconds.
                        int newWaitTime = response.getJSONObject("presenceWatcherResponse").getInt("expiryValue") - 600;
                        // Success is reported before the loop starts; if the loop is already
                        // alive, startWatchingThread only replaces waitTime.
                        createStartWatchingMessage(true, getContactList(), "");
                        startWatchingThread(newWaitTime);
                    } else {
                        createStartWatchingMessage(false, getContactList(), "Start watching failed :: " + restResponse.getReasonPhrase());
                    }
                } catch (JSONException e1) {
                    createStartWatchingMessage(false, getContactList(), "Start watching failed :: " + e1.getMessage());
                }
            }

            /**
             * Handles the replies to the watch loop's own periodic requests: on statusCode 0 it
             * sets the next sleep, for example expiryValue 1200 gives 600 seconds. It does not
             * start a thread. A non-zero statusCode sends no message and leaves waitTime as it
             * was.
             */
            private void onFinishPresenceThreadHandler(RestResponse restResponse) {

                int thredStatusCode = restResponse.getResponseCode();
                if (thredStatusCode != 200) {
                    createStartWatchingMessage(false, getContactList(), "Start watching failed :: " + restResponse.getReasonPhrase());
                    return;
                }
                try {
                    JSONObject response = new JSONObject(restResponse.getResponseBody());
                    if (response.getJSONObject("presenceWatcherResponse").getInt("statusCode") == 0) {
                        waitTime = new AtomicInteger(response.getJSONObject("presenceWatcherResponse").getInt("expiryValue") - 600);
                        createStartWatchingMessage(true, getContactList(), "");
                    }
                } catch (JSONException e) {
                    // A parse failure reports the reason phrase, not the exception message.
                    createStartWatchingMessage(false, getContactList(), "Start watching failed :: " + restResponse.getReasonPhrase());
                }
            }

            private void onFinishStopWatching(RestResponse restResponse) {

                int stopWatchingSC = restResponse.getResponseCode();
                if (stopWatchingSC != 200) {
                    createStopWatchingMessage(false, tempStopContactList, "Stop watching failed :: " + restResponse.getReasonPhrase());
                    return;
                }
                // Both outcomes report tempStopContactList, the users from the last stop call, not
                // the users still being watched.
                createStopWatchingMessage(true, tempStopContactList, "");
            }

            private void onExceptionRenewRegistration(final Exception e) {
                LogManager.log(Constants.LogLevel.WARNING, TAG,
                        "Renew registration failed.");
                // The listener is called through the registration service's dispatchCallback, not
                // directly on the thread that delivered the exception.
                registrationService.threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Every renewal exception reaches the listener as registerFailed with
                        // error code 1 and the exception's localized message.
                        registrationService.getRegistrationListener().registerFailed(new MobileError(1, e.getLocalizedMessage()));
                    }
                });
            }
        }

        public void startWatchingPresence(List<String> userList) {

            // For a "watch" command this returns null only if building the JSON fails; in that
            // case nothing is sent and nothing is reported.
            RestPostRequest restReq = getRestPostRequest("watch", userList);
            if (restReq != null) {
                try {
                    RestManager.getInstance().execute(restReq, getResponseHandler(HANDLER_TYPE.start_watching_presence));
                    // Users join the tracked list only after execute returns without throwing, and
                    // a throw is reported as a start failure for exactly the given users.
                    addContactList(userList);
                } catch (Exception e) {
                    createStartWatchingMessage(false, userList, e.getMessage());
                }
            }
        }

        public void stopWatchingPresence(List<String> userList) {

            // A null or empty list makes getRestPostRequest return null, so the call does nothing
            // and sends no message.
            RestPostRequest restPostRequest = getRestPostRequest("stopwatch", userList);
            if (restPostRequest != null) {
                try {
                    RestManager.getInstance().execute(restPostRequest, getResponseHandler(HANDLER_TYPE.stop_watching_presence));
                    // The users are dropped from the tracked list at once, before any reply; if
                    // the list becomes empty, the watch loop stops at its next wake-up.
                    removeContactList(userList);
                    tempStopContactList = userList;
                } catch (Exception e) {
                    createStopWatchingMessage(false, userList, e.getMessage());
                }
            }
        }

        private void createStartWatchingMessage(boolean successResponse, List<String> userList, String message) {

            // Produces
            // {"notificationMessage":{"eventType":"presenceListener","presenceEvent":"started" or
            // "startFailed","presenceEventError":message,"presenceEventData":[users]}} and feeds
            // it to NotificationEngine as an incoming message.
            JSONObject retJSON = new JSONObject();
            JSONObject innerJSON = new JSONObject();
            try {
                innerJSON.put("eventType", "presenceListener");
                innerJSON.put("presenceEvent", successResponse ? "started" : "startFailed");
                innerJSON.put("presenceEventError", message);
                innerJSON.put("presenceEventData", new JSONArray());
                // A null user list leaves presenceEventData as an empty array.
                if (userList != null) {
                    for (String user : userList) {
                        innerJSON.getJSONArray("presenceEventData").put(user);
                    }
                }
                retJSON.put("notificationMessage", innerJSON);
                NotificationEngine.getInstance().onMessageReceived(retJSON.toString());
            } catch (JSONException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
            }

        }

        private void createStopWatchingMessage(boolean successResponse, List<String> userList, String message) {

            JSONObject retJSON = new JSONObject();
            JSONObject innerJSON = new JSONObject();
            try {
                innerJSON.put("eventType", "presenceListener");
                // The stop message has the same shape as the start message, with "stopped" or
                // "stopFailed" as the event.
                innerJSON.put("presenceEvent", successResponse ? "stopped" : "stopFailed");
                innerJSON.put("presenceEventError", message);
                innerJSON.put("presenceEventData", new JSONArray());
                // Unlike the start message, the list is not checked for null here.
                for (String user : userList) {
                    innerJSON.getJSONArray("presenceEventData").put(user);
                }
                retJSON.put("notificationMessage", innerJSON);
                NotificationEngine.getInstance().onMessageReceived(retJSON.toString());
            } catch (JSONException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
            }

        }

        /**
         * Starts a new thread and replaces renewPresenceWatchThread, unless the current one is
         * still alive, in which case only waitTime is updated.
         */
        private void startWatchingThread(int pWaitTime) {

            // waitTime is replaced before the alive check, so a running loop picks up the new
            // value at its next sleep; a sleep already under way keeps its old length.
            this.waitTime = new AtomicInteger(pWaitTime);
            if (renewPresenceWatchThread != null && renewPresenceWatchThread.isAlive()) {
                return;
            }
            renewPresenceWatchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    watchingRunThread = true;
                    while (watchingRunThread && !renewPresenceWatchThread.isInterrupted()) {
                        try {
                            // An expiry of 600 or less makes waitTime zero or negative, which
                            // TimeUnit.sleep treats as no wait.
                            TimeUnit.SECONDS.sleep(waitTime.get());
                            // stop renewing once interrupted or no contacts are watched anymore
                            if (renewPresenceWatchThread.isInterrupted() || getContactList().size() == 0) {
                                break;
                            }
                            // A null list makes getRestPostRequest use the current contact list,
                            // so each re-watch covers everyone still tracked.
                            RestPostRequest restPostRequest = getRestPostRequest("watch", null);
                            if (restPostRequest != null) {
                                RestManager.getInstance().execute(restPostRequest, getResponseHandler(HANDLER_TYPE.presence_thread_handler));
                            } else {
                                // This branch is reached only if building the request JSON failed;
                                // the loop reports this and ends.
                                createStartWatchingMessage(false, getContactList(), "General Renewal Service failed :: " + "RestPostRequest is null");
                                break;
                            }
                        } catch (Exception e) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG,
                                    "Thread interrupted!");
                            createStartWatchingMessage(false, getContactList(), "Start watching failed :: " + e.getMessage());
                            break;
                        }
                    }

                }
            });
            renewPresenceWatchThread.setName("com.ixroto.mobile.renewPWThread");
            renewPresenceWatchThread.start();
        }

        private RestPostRequest getRestPostRequest(String command, List<String> userList) {

            // The request body is {"presenceWatcherRequest":{"action":command,"userList":[...]}},
            // posted to the user's presenceWatcher path under the configured prefix and base URL.
            JSONObject retJSON = new JSONObject();
            JSONObject innerJSON = new JSONObject();
            JSONArray userJson = new JSONArray();
            RestPostRequest restReq;
            // A "stopwatch" for no users yields null; a "watch" with a null list falls back to
            // every tracked contact.
            if ("stopwatch".equals(command) && (userList == null || userList.size() == 0)) {
                return null;
            }
            if (userList == null) {
                for (String user : getContactList()) {
                    userJson.put(user);
                }
            } else {
                for (String user : userList) {
                    userJson.put(user);
                }
            }
            try {
                innerJSON.put("action", command);
                innerJSON.put("userList", userJson);
                retJSON.put("presenceWatcherRequest", innerJSON);
            } catch (JSONException jsonExeption) {
                return null;
            }
            String url = Config.getUrlPrefix() + Config.getBaseUrl()
                    + "/rest/version/1/user/" + Config.userName + "/presenceWatcher";
            restReq = new RestPostRequest(retJSON, url);
            return restReq;
        }

        public List<String> getContactList() {
            // Returns the live list itself, so callers see and share later changes, including
            // those made from the watch thread.
            return renewContactList;
        }

        public void addContactList(List<String> userList) {

            // Only users not already present are appended, in the given order; contains is a
            // linear search, so the cost grows with both list lengths.
            for (String user : userList) {
                if (!renewContactList.contains(user)) {
                    renewContactList.add(user);
                }
            }
        }

        public void removeContactList(List<String> userList) {

            for (String user : userList) {
                if (renewContactList.contains(user)) {
                    // remove(Object) drops the first match; because addContactList never adds
                    // duplicates, this removes the user completely.
                    renewContactList.remove(user);
                }
            }

        }
    }

    /**
     * The type given to each handler selects both its finish path and its exception path.
     */
    public enum HANDLER_TYPE {
        renewRegistration, start_watching_presence, stop_watching_presence, presence_thread_handler
    }
}
