/*
 * Keeps one registration state machine that moves the client between DEREGISTERED,
 * REGISTER_REQUEST_SENT and REGISTERED by sending subscription and unsubscription requests through
 * a request adapter. registerToServer queues its work on the registration thread dispatcher. That
 * work validates the parameters, stores them in Config, sends the request and, on a usable
 * response, derives the channel ID, binds the renewal Android service and connects the
 * notification engine. The response handler leaves the state at REGISTER_REQUEST_SENT;
 * Registration_MessageReceiver later moves it to REGISTERED when a connector result or websocket
 * connection arrives. Listener callbacks and state-change notices are handed to the dispatcher
 * instead of being run inline. The static renewal connection and binder are shared with the
 * message receiver, which unbinds them and drives presence watching.
 */
package com.ixroto.mobile.impl.services.registration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.NotificationType;
import com.ixroto.mobile.api.utilities.Constants.RegistrationStates;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NetworkWatcher;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.registration.requestadapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;

/**
 * Registration Service
 * 
 * This class is responsible for registering and unregistering client to/from
 * server.
 */

public class RegistrationService implements RegistrationServiceInterface {

    /**
     * For logging purposes
     * 
     */
    private static final String TAG = "RegistrationService";

    /**
     * it must be a singleton class
     * 
     */
    private static RegistrationService instance = null;

    /**
     * Thread dispatcher for registration
     * 
     */
    protected RegistrationThreadDispatcher threadDispatcher;

    /**
     * RegistrationApplicationListener which should be implemented in
     * application level
     * 
     */
    private RegistrationApplicationListener registrationListener;

    /**
     * Registration Service registration status
     * 
     */
    Constants.RegistrationStates registrationState;

    /**
     * Message Receiver for registration service
     * 
     */
    private Registration_MessageReceiver registrationMessageReceiver;

    /**
     * Intent for general renewal service
     * 
     */
    public static Intent generalRenewalServiceIntent ;

    /**
     * ServiceConnection for general renewal service
     * 
     */
    public static ServiceConnection generalRenewalServiceConnection;

    /**
     * Service binder of general renewal service
     * 
     */
    public static GeneralRenewalAndroidService.ServiceBinder generalRenewalServiceBinder;

    /**
     * Network Watcher for listening network connections
     * 
     */
    private NetworkWatcher networkWatcher;

    /**
     * Decides whether the general renewal service is initialized or not. If
     * it's true, renewal service has already been initialized; if it's false,
     * renewal service will be initialized.
     */
    private boolean renewealServiceInitialized = false;

    /**
     * Constructor
     * <p>
     * Must be a private constructor to be a singleton class
     * 
     */
    private RegistrationService() {

        // Every instance starts DEREGISTERED, so the first registerToServer call takes the
        // registerClient branch.
        registrationState = RegistrationStates.DEREGISTERED;
        // Each new instance, including one built after reset(), creates and subscribes its own
        // receiver for "registration" messages. Those messages are what later complete a pending
        // registration.
        registrationMessageReceiver = new Registration_MessageReceiver(
                "registration");

        registrationMessageReceiver.subscribe();
        LogManager.log(LogLevel.INFO, TAG,
                "RegistrationMessageReceiver subscribed");
        threadDispatcher = RegistrationThreadDispatcher.getInstance();
    }

    /**
     * Get singleton RegistrationService instance
     * 
     * @return instance Returns registration service instance
     */
    public static synchronized RegistrationService getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still share one instance.
        if (null == instance) {
            instance = new RegistrationService();
        }
        return instance;
    }
    
    /**
     * Make the instance NULL
     * 
     */
    
    public static void reset()
    {
        // Only clears the reference. The next getInstance() builds a fresh instance that starts
        // DEREGISTERED with a new receiver, while the static renewal fields and the Config values
        // keep their contents.
        RegistrationService.instance = null;
    }

    /**
     * All work runs as a dispatcher task, so the call returns at once. Every outcome, validation
     * errors included, arrives through listener callbacks.
     */
    @Override
    public void registerToServer(
            final SubscriptionParametersInterface subscriptionParameters,
            final RegistrationApplicationListener listener) {
        /**
         * putting the registration request in thread dispatcher
         */

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous Runnable, getEnclosingMethod() resolves to
                // registerToServer, and that is the name logged.
                LogManager.logInvocation(TAG, getClass().getName(),
                        getClass().getEnclosingMethod().getName());
                // The network watcher is created lazily on the first registration attempt;
                // registerNetworkWatcher and unregisterNetworkWatcher depend on it existing.
                if (null == networkWatcher) {
                    initializeNetworkWatcher();
                }
                if (!renewealServiceInitialized) {
                    // The flag is set before the call, so the renewal Intent is built once per
                    // instance however many registrations follow.
                    renewealServiceInitialized = true;
                    initialRenewealService();
                }
                // fall back to a default listener when none is given
                registrationListener = (listener == null) ? new EmptyRegistrationListener()
                        : listener;
                /**
                 * Verifying subscription parameters
                 */
                try {
                    // registrationListener is assigned before validation, so the failure callback
                    // below has a target even when the parameters are rejected.
                    validateSubscriptionParameters(subscriptionParameters);
                } catch (MobileException e) {
                    LogManager.log(LogLevel.ERROR, TAG, e.getMessage());
                    // Copied into a final local so the callback Runnable can capture it.
                    final MobileException exception = e;
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            registrationListener.registerFailed(new MobileError(
                                    exception.getErrorCode(), exception
                                            .getLocalizedMessage()));
                        }
                    });
                    return;
                }

                // The stored state decides the outcome. Only DEREGISTERED sends a request.
                // REGISTERED and REGISTER_REQUEST_SENT each report error 4005 with their own
                // message, and any other state falls to the default message with the same code.
                switch (registrationState) {
                case DEREGISTERED:
                    // The original listener argument, possibly null, is passed on. A null here
                    // means the move to REGISTER_REQUEST_SENT is announced to nobody, although
                    // registrationListener still receives the later success or failure callback.
                    registerClient(subscriptionParameters, listener);
                    break;
                case REGISTERED:
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            registrationListener.registerFailed(new MobileError(
                                    4005,
                                    "Already registered"));

                        }
                    });
                    break;
                case REGISTER_REQUEST_SENT:
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            registrationListener.registerFailed(new MobileError(
                                    4005,
                                    "Registration in progress"));
                        }
                    });
                    break;
                default:
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            registrationListener.registerFailed(new MobileError(
                                    4005,
                                    "Deregistration in progress"));
                        }
                    });
                    break;
                }
            }
        });
    }

    /**
     * This method is deprecated. Use
     * {@link RegistrationService#unRegisterFromServer(String, RegistrationApplicationListener)}
     * instead. It unregisters without a listener.
     *
     */
    @Deprecated
    @Override
    public void forceUnregisterFromServer() {
        // Passing null still changes the state, but no unregister callback or state notice is
        // delivered.
        unRegisterFromServer(null);
    }

    /**
     * Unlike registerToServer, this runs directly on the caller's thread; only the callbacks are
     * dispatched.
     */
    @Override
    public void unRegisterFromServer(
            final RegistrationApplicationListener listener) {
        // getEnclosingMethod() returns null for a class that is neither local nor anonymous, in
        // which case the fallback name is logged.
        Method method = getClass().getEnclosingMethod();
        String methodName = method != null ? method.getName()
                : "deregisterClient";
        LogManager.logInvocation(TAG, getClass().getName(),
                methodName);
        // Any state other than DEREGISTERED, REGISTER_REQUEST_SENT included, goes to
        // deregisterClient. An unregister can therefore cut off a pending registration, whose
        // response handler then sees the changed state and stops.
        switch (registrationState) {
        case DEREGISTERED:
            // With no listener, an unregister while already DEREGISTERED has no visible effect.
            if (listener != null) {
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        listener.unregisterFailed(new MobileError(
                                4005,
                                "Already unregistered"));
                    }
                });
            }
            break;
        default:
            deregisterClient(listener);
            break;
        }

    }

    @Override
    public Constants.RegistrationStates getRegistrationState() {
        return registrationState;
    }

    @Override
    public List<String> getServiceTypes() {
        // Reads the shared Config parameters, which registerClient replaces on each registration
        // attempt.
        return Config.subscriptionParameters.getServices();
    }

    /**
     * Generic register method
     * 
     * @param subscriptionParameters
     *            subscriptionParameters which indicates features of
     *            subscription.
     * @param listener
     *            RegistrationListener which implemented in Application.
     */
    private void registerClient(
            SubscriptionParametersInterface subscriptionParameters,
            RegistrationApplicationListener listener) {
        /**
         * Setting notification type and subscription parameters in a place
         * where everyone can access them.
         */
        Config.notificationType = subscriptionParameters.getNotificationType();
        // The cast requires the concrete SubscriptionParameters type, which
        // createSubscriptionParameters returns; any other implementation of the interface throws
        // ClassCastException here.
        Config.subscriptionParameters = (SubscriptionParameters) subscriptionParameters;
        // The state moves to REGISTER_REQUEST_SENT before the request goes out, so a second
        // registerToServer made while the request is pending is refused as in progress.
        setRegistrationState(listener,
                Constants.RegistrationStates.REGISTER_REQUEST_SENT);
        RequestAdapterFactory.createRequestAdapter()
                .sendSubscriptionRequest(subscriptionParameters,
                new RestResponseHandler("subscribeResponse",
                        "RegistationResponseHandler") {
                    @Override
                    public void onFinish(
                            RestResponse response) {                                                
                        // A response that arrives after the state has left REGISTER_REQUEST_SENT
                        // is dropped, so it cannot bind services or reconnect. For example,
                        // unRegisterFromServer may have already reset the state to DEREGISTERED.
                        if (registrationState != Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
                            LogManager
                                    .log(LogLevel.WARNING, TAG,
                                            "State is not suitable. Stopping registration success operations");
                            return;
                        }
                        int responseCode;                                           
                        responseCode = response.getResponseCode();

                        SubscriptionWrapper wrapper = null;
                        try {
                            String subscriptionData = response
                                    .getResponseBody();
                            wrapper = new SubscriptionWrapper(subscriptionData);
                            wrapper.getTurnCredentials(subscriptionData);
                            
                            // Only body status codes 0 and 2 count as success. For example, a
                            // status of 5 logs both codes and fails with a MobileError carrying 5,
                            // the HTTP reason phrase and the server's retry-after value; the HTTP
                            // code itself is only logged.
                            if (wrapper.getStatusCode() != 2 && wrapper.getStatusCode() != 0) {
                                LogManager.log(LogLevel.ERROR, TAG,
                                        "Registration Failed. Return Code :: "
                                                + wrapper.getStatusCode()
                                                + " HTTTCode : " + responseCode);
                                LogManager
                                        .log(LogLevel.ERROR, TAG,
                                                "failed cause : "
                                                        + response
                                                        .getResponseBody());
                                MobileError mobileError = new MobileError(
                                        wrapper.getStatusCode(),
                                        response.getReasonPhrase());
                                mobileError.retryAfter = wrapper
                                        .getRetryAfter();
                                changeStateAfterRegistrationFailed(mobileError);
                                return;
                            }
                        } catch (JSONException e) {
                            LogManager.log(LogLevel.ERROR, TAG,
                                    "Malformed JSON " + e.getMessage());
                            // A body that is not valid JSON fails the registration with code 4007
                            // and the parser's message, and the state returns to DEREGISTERED.
                            changeStateAfterRegistrationFailed(new MobileError(
                                    4007, e
                                    .getMessage()));
                            return;
                        }

                        
                        // On success, network watching starts first. Expiry and channel are then
                        // taken from the response before the renewal service is bound, and its
                        // connection callback renews with Config.subscriptionParameters.
                        registerNetworkWatcher();
                        Config.subscriptionParameters.setExpireTime(wrapper
                                .getExpires());
                        Config.notificationChannel = wrapper
                                .getNotificationChannel();
                        // The subscription ID is the part after the last '/': "a/b/xyz" gives
                        // "xyz". With no '/', lastIndexOf gives -1, so +1 yields 0 and the whole
                        // channel string is used.
                        Config.notificationChannelID = Config.notificationChannel.substring(Config.notificationChannel.lastIndexOf('/')+1);
                        LogManager.log(LogLevel.INFO, TAG,
                                "subscribe() :: Registration Success!!");

                        // The state is still REGISTER_REQUEST_SENT here.
                        // Registration_MessageReceiver moves it to REGISTERED on a true connector
                        // result or a websocket connection.
                        bindRenewealService();
                        connectToSpidr();
                    }

                    @Override
                    public void onFail(
                            com.ixroto.mobile.api.utilities.MobileError error) {
                        // Transport failures take the same path as rejected responses: the state
                        // goes back to DEREGISTERED and registerFailed is called on the stored
                        // listener.
                        changeStateAfterRegistrationFailed(error);
                    }
                });
    }

    /**
     * Generic deregister method
     * 
     * @param listener
     *            RegistrationListener which implemented in Application.
     */
    protected void deregisterClient(RegistrationApplicationListener listener) {
        // The channel ID from the last processed subscription response is what gets removed.
        deregisterClient(getSubscriptionId(), listener);

    }

    /**
     * Generic deregister method
     * 
     * @param subscriptionId The subscription id to unsubscribe
     *
     * @param listener RegistrationListener which implemented in Application.
     */
    private void deregisterClient(String subscriptionId, RegistrationApplicationListener listener) {
        // Depends on the network watcher that registerToServer creates; watching stops before
        // anything else happens.
        unregisterNetworkWatcher();
        LogManager.log(LogLevel.INFO, TAG,
                "Registration.RegistrationService - logout() :: Logout was successful!!");
        // The local state change, the listener's success callback and the engine disconnect all
        // happen before the server request is sent. The request's outcome is only logged and never
        // reverts the state.
        changeStateAfterDeregistrationSucceeded(listener);
        // Runs whether or not the service was bound; an unbound connection raises
        // IllegalArgumentException, which unbindRenewealService catches.
        unbindRenewealService();

        RequestAdapterFactory.createRequestAdapter()
                .sendUnSubscriptionRequest(subscriptionId, new RestResponseHandler(
                "subscribeResponse", "UnregisterResponseHandler") {
            @Override
            public void onFinish(
                    RestResponse response) {
                LogManager.log(LogLevel.INFO, TAG,
                        "Unregister request finished");
            }

            @Override
            public void onFail(
                    com.ixroto.mobile.api.utilities.MobileError error) {
                LogManager.log(LogLevel.INFO, TAG,
                        "Unregister request failed. "
                                + error.getErrorCode()
                                + " - "
                                + error.getErrorMessage());
            }
        });
    }

    /**
     * Within this method the state changes into DEREGISTERED and the
     * listener's registerFailed callback will be called
     * 
     * @param error
     *            The error to pass to the registerFailed callback
     */
    private void changeStateAfterRegistrationFailed(final MobileError error) {
        // Takes the stored listener rather than a parameter, so failures reach whoever started the
        // current registration, or EmptyRegistrationListener when none was given.
        final RegistrationApplicationListener currentListener = getRegistrationListener();
        setRegistrationState(currentListener,
                Constants.RegistrationStates.DEREGISTERED);

        if (currentListener != null) {
            threadDispatcher.dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    currentListener.registerFailed(error);
                }
            });
        }
    }

    /**
     * Within this method the state changes into REGISTERED, the listener's
     * unregisterFailed callback will be called and an unregister failure
     * message is broadcast
     * 
     * @param listener
     *            RegistrationApplicationListener which implemented in
     *            Application
     * @param error
     *            The error to pass to the unregisterFailed callback
     */
    private void changeStateAfterDeregistrationFailed(
            final RegistrationApplicationListener listener,
            final MobileError error) {
        // Returns the state to REGISTERED and notifies the given listener. It then broadcasts an
        // unregisterFailure event through the notification service binder, which must already be
        // set.
        setRegistrationState(listener,
                Constants.RegistrationStates.REGISTERED);
        if (listener != null) {
            threadDispatcher.dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    listener.unregisterFailed(error);
                }
            });
        }

        final JsonObject jsonData = new JsonObject();
        JsonObject notificationData = new JsonObject();
        notificationData.addProperty(
                "eventType",
                "unregisterFailure");

        // The event is wrapped as {"notificationMessage":{"eventType":"unregisterFailure"}}, the
        // same shape used for unregisterSuccess below.
        jsonData.add("notificationMessage",
                notificationData);
        NotificationEngine.notificationServiceBinder
                .sendBroadCastMessage(jsonData.toString());
    }

    /**
     * Within this method the state changes into REGISTERED and the
     * listener's registerSucceeded callback will be called
     * 
     * @param applicationListener
     *            RegistrationApplicationListener which implemented in
     *            Application; the stored listener is used when null
     */
    protected void changeStateAfterRegistrationSucceeded(
            RegistrationApplicationListener applicationListener) {
        // A null argument, which the message receiver passes, selects the listener stored by
        // registerToServer.
        RegistrationApplicationListener currentListener = (applicationListener == null) ? registrationListener
                : applicationListener;
        setRegistrationState(currentListener,
                Constants.RegistrationStates.REGISTERED);

        // Copied into a final local so the Runnable can capture it.
        if (currentListener != null) {
            final RegistrationApplicationListener callbackListener = currentListener;
            threadDispatcher.dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    callbackListener.registerSucceeded();
                }
            });
        }
    }

    /**
     * Within this method the state changes into DEREGISTERED, the listener's
     * unregisterSucceeded callback will be called and the notification
     * engine is disconnected
     * 
     * @param listener
     *            RegistrationApplicationListener which implemented in
     *            Application
     */
    protected void changeStateAfterDeregistrationSucceeded(
            final RegistrationApplicationListener listener) {
        setRegistrationState(listener,
                Constants.RegistrationStates.DEREGISTERED);

        if (listener != null) {
            threadDispatcher.dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    listener.unregisterSucceeded();
                }
            });
        }
        // The engine is disconnected only while connected. The unregisterSuccess event is then fed
        // back into the engine as a received message so in-process receivers learn of it.
        NotificationEngine notificationEngine = NotificationEngine
                .getInstance();
        if (notificationEngine.isConnected()) {
            notificationEngine.disconnect();
        }

        final JsonObject jsonData = new JsonObject();
        JsonObject notificationData = new JsonObject();
        notificationData
                .addProperty("eventType",
                        "unregisterSuccess");
        jsonData.add("notificationMessage",
                notificationData);
        NotificationEngine.getInstance()
                .onMessageReceived(jsonData.toString());
    }

    /**
     * this method check parameters of SubscriptionParameterInterface if
     * something is required, will be throw exception
     * 
     * @param subscriptionParameters
     *            SubscriptionParameters which will be checked
     * @throws MobileException
     *             If any parameter is requiered, it will throw exception with
     *             possible reasons
     */
    private void validateSubscriptionParameters(
            SubscriptionParametersInterface subscriptionParameters)
            throws MobileException {
        // Fields are checked in order: expire time, notification type, service list. The first bad
        // one raises MobileException 4006 naming that field.
        int expireTime = subscriptionParameters.getExpireTime();
        NotificationType notificationType = subscriptionParameters
                .getNotificationType();
        List<String> services = subscriptionParameters.getServices();

        // Zero or negative expiry is rejected; for example, 3600 passes and 0 fails.
        if (expireTime <= 0) {
            throw new MobileException(
                    4006,
                    "ExpireTime");

        }
        if (notificationType == null) {
            throw new MobileException(
                    4006,
                    "Notification Type");
        }

        // Rejects a null list, an empty list, or a list holding any null entry, such as [x, null].
        if ((services == null) || (services.size() == 0 || services.contains(null))) {
            throw new MobileException(
                    4006,
                    "Service list");
        }

    }

    /**
     * Creates an exception for certain types of errors based on response code
     * 
     * @param responseCode
     *            response code which is error
     * @param responsePhrase
     *            a reason explaining that response code is error
     * @return the exception matching the response code
     */
    private MobileException createExceptionWithResponseCode(int responseCode,
            String responsePhrase) throws MobileException {
        // Maps response codes to exception codes: 401 to 4001, 403 to 4002, both 400 and 404 to
        // 4003, 405 to 4005, 51 to 4014, 600 to 4009, and anything else to 4004. The exception is
        // returned, not thrown.
        switch (responseCode) {
        case 51:
            return new MobileException(
                    4014,
                    responsePhrase);
        case 400:
            return new MobileException(
                    4003,
                    responsePhrase);
        case 401:
            return new MobileException(
                    4001,
                    responsePhrase);
        case 403:
            return new MobileException(
                    4002,
                    responsePhrase);
        case 404:
            return new MobileException(
                    4003,
                    responsePhrase);
        case 405:
            return new MobileException(
                    4005,
                    responsePhrase);
        case 600:
            return new MobileException(
                    4009,
                    responsePhrase);
        default:
            return new MobileException(
                    4004,
                    responsePhrase);
        }
    }

    /**
     * Creates the connection once and keeps it in the static field shared with the message
     * receiver; later calls reuse it until the timeout below clears it.
     */
    private ServiceConnection getRegistrationServiceConnection(){
        if(generalRenewalServiceConnection == null){

            LogManager.log(LogLevel.INFO, TAG, "ServiceConnection creating");
            // new Handler() attaches to the calling thread's Looper, so this must run on a thread
            // that has one.
            final Handler handler = new Handler();
            final Runnable timeoutRunnable = new Runnable(){
                @Override
                public void run() {
                    generalRenewalServiceConnection = null;
                    LogManager.log(LogLevel.ERROR,TAG,"Renewal service could not launched. Did you forget to add 'com.ixroto.mobile.impl.services.registration.GeneralRenewalAndroidService' to application manifest?");
                }
            };
            // If onServiceConnected has not arrived within 4 seconds (4*1000 ms), the field is
            // cleared so the next call builds a fresh connection.
            handler.postDelayed(timeoutRunnable, 4*1000);
            generalRenewalServiceConnection = new ServiceConnection() {
                public void onServiceDisconnected(ComponentName name) {
                    LogManager.log(LogLevel.TRACE, TAG, "ServiceConnection disconnected");
                }

                @SuppressWarnings("unused")
                public void onServiceConnected(ComponentName className, final IBinder service) {
                    // Cancels the timeout so the connection is kept. The rest moves to the
                    // dispatcher: the binder is stored statically, given this instance and asked
                    // to renew with the current Config parameters.
                    handler.removeCallbacks(timeoutRunnable);
                    threadDispatcher.dispatchTask(new Runnable() {
                        @Override
                        public void run() {
                            LogManager.log(LogLevel.INFO, TAG, "ServiceConnection connected");
                            generalRenewalServiceBinder = (GeneralRenewalAndroidService.ServiceBinder) service;
                            generalRenewalServiceBinder.setRegistrationService(RegistrationService.this);
                            generalRenewalServiceBinder.renewRegistration(Config.subscriptionParameters);
                        }
                    });
                }

            };
        }
        return generalRenewalServiceConnection;
    }

    /**
     * --- Network Watcher Service ---
     */
    protected void initializeNetworkWatcher()
    {
         networkWatcher = new NetworkWatcher();
    }
    
    public void unregisterNetworkWatcher()
    {
        // Requires initializeNetworkWatcher to have run, which happens on the first
        // registerToServer.
        networkWatcher.unregisterNetworkWatcher();
    }
    
    public void registerNetworkWatcher()
    {
        networkWatcher.registerNetworkWatcher();
    }

    @Override
    public SubscriptionParametersInterface createSubscriptionParameters() {
        return new SubscriptionParameters();
    }

    @Override
    public String getSubscriptionId() {
        // Set from the channel while a subscription response is processed; before that, it is
        // whatever Config holds.
        return Config.notificationChannelID;
    }

    @Override
    public void unRegisterFromServer(String subscriptionId, RegistrationApplicationListener listener) throws MobileException {
        // Delegates to the listener-only overload, which unregisters the ID returned by
        // getSubscriptionId.
        LogManager.logInvocation(TAG, getClass().getName(),
                "unRegisterFromServer");
        unRegisterFromServer(listener);
    }

    private Context getContext() {
        return Globals.applicationContext;
    }

    /**
     * Initialize renewal service
     */
    protected void initialRenewealService() {
        // Only builds the Intent; binding waits for bindRenewealService after a successful
        // subscription response.
        generalRenewalServiceIntent = new Intent(getContext(),
                GeneralRenewalAndroidService.class);

    }

    protected RegistrationApplicationListener getRegistrationListener() {
        return registrationListener;
    }

    protected void setRegistrationListener(RegistrationApplicationListener registrationListener) {
        this.registrationListener = registrationListener;
    }

    /**
     * Binds the renewal service
     */
    protected void bindRenewealService() {
        // BIND_AUTO_CREATE starts the renewal service if it is not already running.
        getContext().bindService(generalRenewalServiceIntent,
                getRegistrationServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the renewal service
     */
    protected void unbindRenewealService() {
        // If no connection exists, this creates one and starts its timeout. Unbinding that unknown
        // connection then throws, and the error is logged.
        ServiceConnection registrationServiceConnection = getRegistrationServiceConnection();
        try {
            getContext().unbindService(registrationServiceConnection);
        } catch (IllegalArgumentException e) {
            LogManager.log(LogLevel.ERROR, TAG, "Renewal Service is not binded" + e);
        }
    }

    /**
     * Connects to spidr
     */
    private void connectToSpidr()
    {
        // Uses the engine's connect while its service binder is not yet available; otherwise the
        // existing binder is asked to connect.
        if (NotificationEngine.notificationServiceBinder == null) {
            NotificationEngine.getInstance().connect();
        } else {
            NotificationEngine.notificationServiceBinder
                    .connectToSpidr();
        }
    }

    /**
     * Sets the given registration state and notifies the client about the state change
     *
     * @param listener  The registration listener to be notified
     * @param newState  The new state
     */
    protected void setRegistrationState(final RegistrationApplicationListener listener, final RegistrationStates newState) {
        // Setting the current state again does nothing, so no duplicate notice is sent; for
        // example, DEREGISTERED to DEREGISTERED is silent.
        if (registrationState == newState) {
            return;
        }
        registrationState = newState;
        // A null listener still gets the state changed, but the change is announced to nobody.
        if (listener != null) {
            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    listener.registrationStateChanged(newState);
                }
            });
        }
    }
}
