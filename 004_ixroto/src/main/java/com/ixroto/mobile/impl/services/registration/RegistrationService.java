/*
 * Keeps one process-wide registration with a remote server as a small state machine over
 * DEREGISTERED, REGISTER_REQUEST_SENT, REGISTERED and DEREGISTER_REQUEST_SENT. Each public call
 * queues its work on the thread dispatcher. That work reads the current state and either rejects
 * the call through a listener callback or sends a subscribe or unsubscribe request through a
 * request adapter. The reply reaches ServiceRestResponseHandler, which picks the registration or
 * deregistration path from the state at reply time. On that path it updates Config with channel
 * data, binds or unbinds the renewal Android service, and connects or disconnects
 * NotificationEngine. Listener results, state-change notices and background work use separate
 * dispatcher channels, and static fields hold the renewal intent, connection and binder across
 * instances.
 */
package com.ixroto.mobile.impl.services.registration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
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
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains methods to register and deregister with the server known as Registration service.
 * It also informs the application about the registration state and holds the registration state information
 * 
 * @see RegistrationServiceInterface
 * */
public class RegistrationService implements RegistrationServiceInterface
{
    /**
     * Tag to log tracks of Registration service
     **/
    private static final String TAG = "RegistrationService";

    /**
     * Already constructed instance of RegistrationService
     * */
    private static RegistrationService instance;

    /**
     * Serves the callbacks of application
     * */
    private RegistrationApplicationListener registrationListener;

    /**
     * Holds the current registration state of RegistrationService
     * */
    Constants.RegistrationStates registrationState = Constants.RegistrationStates.DEREGISTERED;

    /**
     * Keeps a flag in order to make sure that the renewal service is initiated
     * */
    private boolean renewealServiceInitialized = false;

    /**
     * Created lazily by the first registerToServer task. registerNetworkWatcher and
     * unregisterNetworkWatcher dereference it directly, so they may only run after that task.
     */
    private NetworkWatcher networkWatcher;
    /**
     * Built once by initialRenewealService during the first registration of an instance.
     * bindRenewealService hands it to bindService, so it must be set before any successful
     * registration reply.
     */
    public static Intent generalRenewalServiceIntent;
    /**
     * Cached connection. Non-null means a bind was issued with this object and has neither been
     * unbound nor cleared by the connect timeout. unbindService needs this same object.
     */
    public static ServiceConnection generalRenewalServiceConnection;
    /**
     * Assigned only inside a dispatched task after onServiceConnected, so it stays null until the
     * renewal service actually connects.
     */
    public static GeneralRenewalAndroidService.ServiceBinder generalRenewalServiceBinder;

    /**
     * Three channels are used here: dispatchTask for state work, dispatchCallback for listener
     * results, and dispatchNotification for registrationStateChanged notices.
     */
    protected RegistrationThreadDispatcher threadDispatcher;

    /**
     * Constructor to create RegistrationService
     * */
    private RegistrationService()
    {
        // The receiver is built and subscribed during construction. Each new instance created
        // after reset subscribes its own receiver.
        registrationMessageReceiver = new Registration_MessageReceiver("registeration");
        registrationMessageReceiver.subscribe();

        LogManager.log(Constants.LogLevel.INFO, TAG, "RegistrationMessageReceiver subscribed");

        threadDispatcher = RegistrationThreadDispatcher.getInstance();
    }

    /**
     * Assigned only in the constructor, even though it is declared after it.
     */
    private Registration_MessageReceiver registrationMessageReceiver;

    /**
     * It creates the new instance of RegistrationService if an instance already exist return the same instance we have
     * 
     * @return {@link RegistrationService} instance of RegistrationService
     * */

    public synchronized static RegistrationService getInstance()
    {
        // The method is synchronized on the class, so concurrent first calls create just one
        // instance.
        if (instance == null)
        {
            instance = new RegistrationService();
        }
        return instance;
    }
    
    /**
     * Deletes a previously created instance of RegistrationService. After this method is called a new instance of
     * RegistrationService (instead of the previous one) is created when getInstance method is called  
     */
    public static void reset(){
        // Only the reference is cleared. The dropped instance keeps its subscribed receiver, and
        // the static renewal intent, connection and binder are left as they are.
        instance = null;
    }

    /**
     * The caller returns at once. Validation, the state check and the request all run on the
     * dispatcher's task thread, and every outcome arrives through the listener.
     */
    @Override
    public void registerToServer(final SubscriptionParametersInterface parameters,
                                 final RegistrationApplicationListener listener)
    {
        // dispatch async thread
        threadDispatcher.dispatchTask(new Runnable()
        {

            @Override
            public void run()
            {
                LogManager.logInvocation(TAG,
                    getClass().getName(),
                    getClass().getEnclosingMethod().getName());

                // initiate network watcher
                if (null == networkWatcher)
                {
                    // The watcher is created here but not registered. registerNetworkWatcher is
                    // called only after a 201 registration reply.
                    initializeNetworkWatcher();
                }

                // initiate renew service
                if (!renewealServiceInitialized)
                {
                    // The flag is set before the intent is built, so the intent is created once
                    // per instance no matter how many registrations follow.
                    renewealServiceInitialized = true;
                    initialRenewealService();
                }

                // if listener null create dummy
                registrationListener = listener == null ? new DefaultRegistrationListener() : listener;

                // Validation runs before the state switch. Bad parameters are therefore reported
                // as a validation error even when already registered; for example, an expire time
                // of 0 yields code 6 with "ExpireTime".
                try
                {
                    validateSubscriptionParameters(parameters);
                }
                catch (final MobileException ex)
                {
                    // After the failure callback is queued, the early return leaves the state
                    // unchanged and sends no request.
                    LogManager.log(Constants.LogLevel.ERROR, TAG, ex.getMessage());
                    // dispatch callback thread
                    threadDispatcher.dispatchCallback(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // registrationListener cannot be null here because a
                            // DefaultRegistrationListener replaces a null argument just above.
                            registrationListener.registerFailed(new MobileError(ex.getErrorCode(), ex
                                .getLocalizedMessage()));
                        }
                    });
                    return;
                }

                // Switch depending on current state
                switch (registrationState)
                {
                    case DEREGISTERED:
                        // The raw listener argument, which may be null, goes to the request
                        // handler and the state notices, not the substituted default. A null
                        // listener therefore gets no registerFailed callback from the reply path.
                        registerClient(parameters, listener);
                        break;
                    case REGISTERED:

                        // dispatch callback thread
                        threadDispatcher.dispatchCallback(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                // The rejection leaves the state as REGISTERED, and no request is
                                // sent.
                                registrationListener.registerFailed(new MobileError(5, "Already registered"));
                            }
                        });
                        break;
                    case REGISTER_REQUEST_SENT:
                        // dispatch callback thread
                        threadDispatcher.dispatchCallback(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                registrationListener.registerFailed(new MobileError(5, "Registration in progress"));
                            }
                        });
                        break;
                    // The default branch covers DEREGISTER_REQUEST_SENT and any other state not
                    // listed above.
                    default:
                        // Deregisration occurs
                        // dispatch callback thread
                        threadDispatcher.dispatchCallback(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                registrationListener.registerFailed(new MobileError(5, "Deregistration in progress"));
                            }
                        });
                        break;
                }
            }
        });

    }

    /**
     * Ends the registration locally without waiting for the server. The unsubscribe request is
     * sent, and the state is then forced to DEREGISTERED right away.
     */
    @Override
    public void forceUnregisterFromServer()
    {
        // dispatch
        threadDispatcher.dispatchTask(new Runnable()
        {

            @Override
            public void run()
            {
                LogManager.logInvocation(TAG,
                    getClass().getName(),
                    getClass().getEnclosingMethod().getName());

                // already deregistered.
                if ((registrationState != Constants.RegistrationStates.DEREGISTERED)
                    && (registrationState != Constants.RegistrationStates.DEREGISTER_REQUEST_SENT))
                {

                    // deregisterClient moves the state to DEREGISTER_REQUEST_SENT and sends the
                    // request with a handler that has no listener. Because the next steps set
                    // DEREGISTERED, that request's later reply matches neither branch of onFinish
                    // or onException and is ignored.
                    deregisterClient(null);

                    unregisterNetworkWatcher();

                    // With a null listener there is no callback or state notice.
                    // NotificationEngine is still disconnected if connected, and the
                    // unregisterSuccess broadcast is still sent.
                    changeStateAfterDeregistrationSucceeded(null);

                    // The renewal connection is released only if one is cached. A connection
                    // cleared by the bind timeout is skipped.
                    unbindRenewealService();
                    registrationState = Constants.RegistrationStates.DEREGISTERED;
                }
                else
                {
                    // This branch also covers DEREGISTER_REQUEST_SENT, so a deregistration already
                    // in flight is left to finish normally.
                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Registration state is already in "
                        + registrationState + " state!");
                }
            }
        });

    }

    /**
     * Only the REGISTERED state sends a request. Every other state reports unregisterFailed when a
     * listener is given, and none of them changes the state.
     */
    @Override
    public void unRegisterFromServer(final RegistrationApplicationListener listener)
    {

        // dispatch task thread
        threadDispatcher.dispatchTask(new Runnable()
        {

            @Override
            public void run()
            {
                LogManager.logInvocation(TAG,
                    getClass().getName(),
                    getClass().getEnclosingMethod().getName());
                // Switch depending on current state
                switch (registrationState)
                {
                    // A null listener makes every rejection in this switch silent.
                    case DEREGISTERED:

                        if (listener != null)
                        {
                            // dispatch callback thread
                            threadDispatcher.dispatchCallback(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    listener.unregisterFailed(new MobileError(5, "Already unregistered"));
                                }
                            });
                        }
                        break;
                    // The listener given here is the one the deregistration reply reports to,
                    // through the handler created in deregisterClient.
                    case REGISTERED:
                        // Deregisration flow occurs
                        deregisterClient(listener);
                        break;
                    case DEREGISTER_REQUEST_SENT:
                        if (listener != null)
                        {
                            // dispatch callback thread
                            threadDispatcher.dispatchCallback(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    listener.unregisterFailed(new MobileError(5, "Deregistration in progress"));
                                }
                            });
                        }
                        break;
                    // The default branch covers REGISTER_REQUEST_SENT and any other state not
                    // listed.
                    default:
                        // Registration occurs
                        if (listener != null)
                        {
                            // dispatch callback thread
                            threadDispatcher.dispatchCallback(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    listener.unregisterFailed(new MobileError(5, "Registration in progress"));
                                }
                            });
                        }
                        break;
                }
            }
        });

    }

    /**
     * Returns the field as last written. Work queued on the dispatcher may not have run yet, so a
     * state change requested just before this call can still be pending.
     */
    @Override
    public Constants.RegistrationStates getRegistrationState()
    {
        return registrationState;
    }


    @Override
    public List<String> getServiceTypes()
    {
        // Returns the services of the parameters stored by registerClient during the last
        // registration attempt.
        return Config.subscriptionParameters.getServices();
    }

    /**
     * Creates Request adapter and send subscription request
     * 
     * @param {@link SubscriptionParametersInterface} parameters, {@link RegistrationApplicationListener} listener
     * */
    private void registerClient(SubscriptionParametersInterface parameters, RegistrationApplicationListener listener)
    {
        // The parameters are stored globally before the request is sent and stay there even if
        // registration fails. The renewal binder and getServiceTypes read them from Config.
        Config.notificationType = parameters.getNotificationType();

        Config.subscriptionParameters = parameters;
        
        ServiceRestResponseHandler handler = new ServiceRestResponseHandler(listener);

        // The state must change before sending, because ServiceRestResponseHandler routes the
        // reply by state. If the state were still DEREGISTERED, the reply would be ignored.
        setRegistrationState(listener, Constants.RegistrationStates.REGISTER_REQUEST_SENT);

        // Each request gets a fresh adapter from the factory, and the reply goes to the handler
        // built above.
        RequestAdapterFactory.createRequestAdapter().sendSubscriptionRequest(parameters, handler);
    }

    /**
     * Creates Request adapter and send deRegistration request
     * 
     * @param {@link RegistrationApplicationListener} listener
     * 
     * @see {@link RegistrationServiceInterface#getSubscriptionId()}
     * */
    private void deregisterClient(RegistrationApplicationListener listener)
    {
        // The subscription ID is the channel ID parsed from the last successful registration reply
        // and kept in Config.
        String subscriptionID = getSubscriptionId();
        deregisterClient(subscriptionID, listener);
    }

    /**
     * Creates Request adapter and send deRegistration request
     * 
     * @param {@link String} subscriptionId
     * @param {@link RegistrationApplicationListener} , listener
     * */
    private void deregisterClient(String subscriptionId, RegistrationApplicationListener listener)
    {
        ServiceRestResponseHandler handler = new ServiceRestResponseHandler(listener);

        // This has the same ordering need as registration: with DEREGISTER_REQUEST_SENT set first,
        // the reply is routed to onFinishDeregistration.
        setRegistrationState(listener, Constants.RegistrationStates.DEREGISTER_REQUEST_SENT);

        RequestAdapterFactory.createRequestAdapter().sendUnSubscriptionRequest(subscriptionId, handler);
    }

    /**
     * Called in all errors occurred after register request is sent
     * 
     * @param {@link RegistrationApplicationListener} listener , {@link MobileException} exception class indicating
     *        error throaghout registration process
     * */
    private void changeStateAfterRegistrationFailed(final RegistrationApplicationListener listener,
                                                    final MobileException ex)
    {
        // Returning to DEREGISTERED lets a later registerToServer send a new request. The state
        // notice and the failure callback go to the same listener on separate dispatcher channels.
        setRegistrationState(listener, Constants.RegistrationStates.DEREGISTERED);

        if (listener != null)
        {
            // dispatch callback thread
            threadDispatcher.dispatchCallback(new Runnable()
            {

                @Override
                public void run()
                {
                    listener.registerFailed(new MobileError(ex.getErrorCode(), ex
                        .getLocalizedMessage()));
                }
            });
        }

    }

    /**
     * Called in all errors occurred after unRegister request is sent
     * 
     * @param {@link RegistrationApplicationListener} , listener {@link MobileException} exception class indicating
     *        errors throaghout unRegistration process
     * */

    private void changeStateAfterDeregistrationFailed(final RegistrationApplicationListener listener,
                                                      final MobileException ex)
    {

        // Returning to REGISTERED lets unRegisterFromServer be retried. The failure is also
        // broadcast through NotificationEngine.
        setRegistrationState(listener, Constants.RegistrationStates.REGISTERED);

        if (listener != null)
        {

            // dispatch callback thread
            threadDispatcher.dispatchCallback(new Runnable()
            {

                @Override
                public void run()
                {
                    listener.unregisterFailed(new MobileError(ex.getErrorCode(), ex
                        .getLocalizedMessage()));
                }
            });

        }

        // Builds {"notificationMessage":{"eventType":"unregisterFailure"}}. A JSONException is
        // only printed, and the message is still broadcast.
        JSONObject message = new JSONObject();
        JSONObject dataBlock = new JSONObject();
        try
        {
            dataBlock.put("eventType", "unregisterFailure");

            message.put("notificationMessage", dataBlock);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The static binder is dereferenced directly, so NotificationEngine must already have
        // connected and set it.
        NotificationEngine.notificationServiceBinder.sendBroadCastMessage(message.toString());
    }

    /**
     * Called in all "cases" when register _request successfully completed
     * 
     * @param {@link RegistrationApplicationListener} Application layer registration listener
     * */
    protected void changeStateAfterRegistrationSucceeded(RegistrationApplicationListener applicationListener)
    {
        // When null is passed, the listener saved by the last registerToServer is used. That saved
        // listener is a DefaultRegistrationListener if the caller gave none.
        final RegistrationApplicationListener listenerToNotify =
                applicationListener == null ? registrationListener : applicationListener;

        // The state notice goes to the same listener chosen for the success callback.
        setRegistrationState(listenerToNotify, Constants.RegistrationStates.REGISTERED);

        // listenerToNotify is null only if no listener was passed and registerToServer has never
        // stored one.
        if (listenerToNotify != null)
        {

            // dispatch callback thread
            threadDispatcher.dispatchCallback(new Runnable()
            {

                @Override
                public void run()
                {
                    listenerToNotify.registerSucceeded();
                }
            });
        }
    }

    /**
     * Called in all "cases" when deregister _request successfully completed
     * 
     * @param {@link RegistrationApplicationListener} Application layer registration listener, may be null
     * */
    protected void changeStateAfterDeregistrationSucceeded(final RegistrationApplicationListener listener)
    {
        // The order is: set the state, queue the success callback, disconnect NotificationEngine,
        // then broadcast. The broadcast still goes through the static binder after the disconnect.
        setRegistrationState(listener, Constants.RegistrationStates.DEREGISTERED);

        if (listener != null)
        {
            // dispatch callback thread
            threadDispatcher.dispatchCallback(new Runnable()
            {

                @Override
                public void run()
                {
                    listener.unregisterSucceeded();
                }
            });
        }
        // Disconnect notification service
        NotificationEngine instance = NotificationEngine.getInstance();
        // disconnect is called only when the engine reports a connection, so repeated
        // deregistrations skip it.
        if (instance.isConnected())
        {
            instance.disconnect();

        }

        // Builds {"notificationMessage":{"eventType":"unregisterSuccess"}}. A JSONException is
        // only printed before the broadcast.
        JSONObject message = new JSONObject();
        JSONObject dataBlock = new JSONObject();
        try
        {
            dataBlock.put("eventType", "unregisterSuccess");

            message.put("notificationMessage", dataBlock);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        NotificationEngine.notificationServiceBinder.sendBroadCastMessage(message.toString());

    }

    /**
     * We throw exception if parameters are not configured properly
     * 
     * @params {@link SubscriptionParametersInterface} parameters of Registration
     * @throws {@link MobileException} errors for expire time, notification type and service list
     * */
    private void validateSubscriptionParameters(SubscriptionParametersInterface params) throws MobileException
    {

        // Checks run in the order expire time, notification type, services. The first failing
        // check throws code 6 with the field name as its message.
        final int expireTime = params.getExpireTime();

        final Constants.NotificationType notificationType = params.getNotificationType();

        final List<String> services = params.getServices();

        // Both zero and negative values are rejected, so an expire time of -1 fails with
        // "ExpireTime".
        if (expireTime <= 0)
        {
            throw new MobileException(6, "ExpireTime");
        }

        if (notificationType == null)
        {
            throw new MobileException(6, "Notification Type");
        }

        // A null list, an empty list, or any null element fails. For example, ["a", null] fails
        // with "Service list" through contains(null).
        if ((services == null) || (services.size() == 0) || services.contains(null))
        {
            throw new MobileException(6, "Service list");
        }
    }

    /**
     * Creates the MobileException for the corresponding Response code
     * 
     * @params { @link int} responseCode of getResponseCode of RestResponse interface
     * @params { @link String} responsePhrase of getReasonPhrase() of RestResponse interface
     * @returns @param {@link MobileException} exception
     * */
    private MobileException createExceptionWithResponseCode(int responseCode, String responsePhrase)
        throws MobileException
    {
        // Maps a status code to a MobileException code: 400 and 404 both give 3, 401 gives 1, 403
        // gives 2, 405 gives 5, 51 gives 14 and 600 gives 9. Any other value, such as 500, falls
        // to 4. The exception is returned, never thrown.
        MobileException exception;
        switch (responseCode)
        {
            case 400:
                exception = new MobileException(3, responsePhrase);
                break;
            case 401:
                exception = new MobileException(1, responsePhrase);
                break;
            case 403:
                exception = new MobileException(2, responsePhrase);
                break;
            case 404:
                exception = new MobileException(3, responsePhrase);
                break;
            case 405:
                exception = new MobileException(5, responsePhrase);
                break;
            case 51:
                exception = new MobileException(14, responsePhrase);
                break;
            case 600:
                exception = new MobileException(9, responsePhrase);
                break;
            default:
                exception = new MobileException(4, responsePhrase);
                break;
        }
        return exception;
    }

    /**
     * Only one connection is kept. While it is cached, repeated binds reuse it, and the 4000 ms
     * timeout is posted only when a new one is built.
     */
    private ServiceConnection getRegistrationServiceConnection()
    {
        // The connection is cached in a static field until the service is unbound. unbindService
        // must receive the same object that bindService got.
        if (generalRenewalServiceConnection == null)
        {

            LogManager.log(Constants.LogLevel.INFO, TAG, "ServiceConnection creating");

            // new Handler() attaches to the Looper of the thread calling bind, so the timeout task
            // runs on that thread.
            final Handler handler = new Handler();
            final Runnable timeoutTask = new Runnable()
            {
                // If onServiceConnected has not fired within 4000 ms, the cache is cleared. The
                // next bind then builds a new connection with a new timeout, and the next unbind
                // finds nothing to release.
                public void run()
                {
                    // Clearing the cache makes the next bind build a fresh connection and the
                    // next unbind skip.
                    generalRenewalServiceConnection = null;
                    LogManager
                        .log(Constants.LogLevel.ERROR,
                            TAG,
                            "Renewal service could not launched. Did you forget to add 'com.ixroto.mobile.impl.services.registration.GeneralRenewalAndroidService' to application manifest?");
                }
            };
            handler.postDelayed(timeoutTask, 4000);

            generalRenewalServiceConnection = new ServiceConnection()
            {
                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "ServiceConnection disconnected");
                }

                @Override
                public void onServiceConnected(ComponentName name, final IBinder service)
                {
                    // The pending timeout is cancelled first, so a connection that arrives in time
                    // keeps its cache entry.
                    handler.removeCallbacks(timeoutTask);

                    // dispatch task thread
                    threadDispatcher.dispatchTask(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            LogManager.log(Constants.LogLevel.INFO, TAG, "ServiceConnection connected");
                            // The cast assumes the binder comes from the in-process
                            // GeneralRenewalAndroidService.
                            generalRenewalServiceBinder = (GeneralRenewalAndroidService.ServiceBinder)service;

                            // start renewal timer
                            generalRenewalServiceBinder.renewRegistration(Config.subscriptionParameters,
                                registrationListener);
                            // The renewal binder is handed this instance, so it can call back into
                            // the registration state methods.
                            generalRenewalServiceBinder.setRegistrationService(RegistrationService.this);

                        }
                    });
                }
            };
        }

        return generalRenewalServiceConnection;
    }

    protected void initializeNetworkWatcher()
    {
        // Uses the application context held in Globals.
        networkWatcher = new NetworkWatcher(Globals.applicationContext);
    }

    public void unregisterNetworkWatcher()
    {
        // Dereferences networkWatcher without a check, so initializeNetworkWatcher must have run
        // first.
        networkWatcher.unregisterNetworkWatcher();
    }

    public void registerNetworkWatcher()
    {
        // Called only on the 201 success path of onFinishRegistration.
        networkWatcher.registerNetworkWatcher();
    }

    /**
     * Handles the RestReponse of Registeration and de Registration request
     * */
    protected class ServiceRestResponseHandler implements RestResponseHandler
    {
        /**
         * Each request gets its own handler, so a reply reports to the listener of the call that
         * sent it, which may be null.
         */
        private RegistrationApplicationListener listener;

        public ServiceRestResponseHandler(RegistrationApplicationListener listener)
        {
            this.listener = listener;
        }

        /**
         * Redirect the response to approriate callbacks wrt response
         * */
        @Override
        public void onFinish(RestResponse response)
        {

            // Routing uses the service's state when the reply arrives, not the kind of request
            // that created this handler. When the state is DEREGISTERED or REGISTERED, the reply
            // is dropped.
            if (registrationState == Constants.RegistrationStates.DEREGISTER_REQUEST_SENT)
            {
                LogManager.log(Constants.LogLevel.TRACE,
                    TAG,
                    "ServiceRestResponseHandler.onFinishDeregistration will be called.");
                onFinishDeregistration(response);
            }
            else if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT)
            {
                LogManager.log(Constants.LogLevel.TRACE,
                    TAG,
                    "ServiceRestResponseHandler.onFinishRegistration will be called.");
                onFinishRegistration(response);
            }

        }

        /**
         * Handle Exception during reponse
         * */
        @Override
        public void onException(Exception exception)
        {
            // Uses the same state routing as onFinish. A MobileException passes through unchanged,
            // and any other exception becomes code 7.
            if (registrationState == Constants.RegistrationStates.DEREGISTER_REQUEST_SENT)
            {
                if (exception instanceof MobileException)
                {
                    changeStateAfterDeregistrationFailed(listener, (MobileException)exception);
                }
                else
                {
                    // A deregistration failure gets the fixed text "Unregistration Failed". A
                    // registration failure below keeps the original exception's message.
                    changeStateAfterDeregistrationFailed(listener, new MobileException(7,
                        "Unregistration Failed"));
                }

            }
            else if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT)
            {
                if (exception instanceof MobileException)
                {
                    changeStateAfterRegistrationFailed(listener, (MobileException)exception);
                }
                else
                {
                    changeStateAfterRegistrationFailed(listener, new MobileException(7, exception.getMessage()));
                }

            }
        }

        /**
         * parse json response and raise approriate call back to App layer
         * */
        protected void onFinishRegistration(RestResponse response)
        {
            SubscriptionWrapper subscriptionWrapper;
            // The body is parsed before the code is checked, so error replies still provide a
            // status code and a retry-after value.
            int responseCode = response.getResponseCode();
            try
            {

                String responseBody = response.getResponseBody();
                subscriptionWrapper = new SubscriptionWrapper(responseBody);
                // Only 201 counts as success. A 200 reply is treated as a failure and mapped
                // through the body's status code.
                if (responseCode != 201)
                {

                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Registration Failed. Return Code :: "
                        + responseCode);
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "failed cause : " + response.getResponseBody());

                    // The exception code comes from the status code in the body, not from the HTTP
                    // code. For example, a body status of 403 gives code 2 whatever the HTTP code
                    // was.
                    MobileException exception = createExceptionWithResponseCode(subscriptionWrapper.getStatusCode(),
                        response.getReasonPhrase());
                    // The retry-after value from the body is attached, so the listener's
                    // MobileError receives it through the exception.
                    exception.retryAfter = subscriptionWrapper.getRetryAfter();
                    changeStateAfterRegistrationFailed(listener, exception);
                    return;
                }
            }
            catch (JSONException e)
            {
                // A malformed body fails registration with code 7 and the parser's message, and
                // the state returns to DEREGISTERED.
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Malformed JSON " + e.getMessage());
                changeStateAfterRegistrationFailed(listener, new MobileException(7, e.getMessage()));
                return;
            }
            catch (MobileException e)
            {
                LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
                changeStateAfterRegistrationFailed(listener, e);
                return;
            }

            // This success path leaves the state at REGISTER_REQUEST_SENT and sends no
            // registerSucceeded. In this class, REGISTERED is set only through
            // changeStateAfterRegistrationSucceeded.
            registerNetworkWatcher();

            // The server's expiry replaces the requested expire time in the stored parameters,
            // which the renewal service then reads.
            Config.subscriptionParameters.setExpireTime(subscriptionWrapper.getExpires());

            // The channel ID is the text after the last '/': "/x/y/ch42" gives "ch42". With no
            // '/', lastIndexOf returns -1 and the whole string is kept.
            Config.notificationChannel = subscriptionWrapper.getNotificationChannel();

            // extract channelID from notification channel path
            // ID is the part after the last '/'
            Config.notificationChannelID =
                Config.notificationChannel.substring(Config.notificationChannel.lastIndexOf('/') + 1);
            LogManager.log(Constants.LogLevel.INFO, TAG, "subscribe() :: Registration Success!!");
            // The bind happens after Config is filled, so the renewal service's first
            // renewRegistration sees the server values.
            bindRenewealService();
            // NotificationEngine connects only after a successful registration and is disconnected
            // again when deregistration succeeds.
            connectToSpidr();
        }

        /**
         * parse json response and raise approriate call back to App layer
         * */
        protected void onFinishDeregistration(RestResponse response)
        {
            int responseCode = response.getResponseCode();
            // Only 200 counts as success. Any other code fails with code 7 and returns the state
            // to REGISTERED.
            if (responseCode != 200)
            {
                changeStateAfterDeregistrationFailed(listener, new MobileException(7, "Unregistration Failed"));
            }
            else
            {
                // The teardown order is: network watcher, then state and callback plus
                // NotificationEngine disconnect, then the renewal service unbind.
                unregisterNetworkWatcher();

                LogManager.log(Constants.LogLevel.INFO,
                    TAG,
                    "Registration.RegistrationService - logout() :: Logout was successful!!");

                changeStateAfterDeregistrationSucceeded(listener);

                unbindRenewealService();
            }
        }
    }

    @Override
    public SubscriptionParametersInterface createSubscriptionParameters()
    {
        // A new, unstored object is returned on each call. It takes effect only when passed to
        // registerToServer.
        return new SubscriptionParameters();
    }

    @Override
    public String getSubscriptionId()
    {
        // Not cleared on deregistration, so it keeps returning the last parsed channel ID.
        return Config.notificationChannelID;
    }

    @Override
    public void unRegisterFromServer(String subscriptionId, RegistrationApplicationListener listener)
        throws MobileException
    {

        // Logs this object's class name, then delegates to the single-argument overload, which
        // does its work on the dispatcher.
        LogManager.logInvocation(TAG, getClass().getName(), "unRegisterFromServer");
        unRegisterFromServer(listener);
    }

    private Context getContext()
    {
        return Globals.applicationContext;
    }

    protected void initialRenewealService()
    {
        // An explicit intent aimed at GeneralRenewalAndroidService, built with the application
        // context from Globals.
        RegistrationService.generalRenewalServiceIntent =
                new Intent(getContext(), GeneralRenewalAndroidService.class);

    }

    protected RegistrationApplicationListener getRegistrationListener()
    {
        return registrationListener;
    }

    protected void setRegistrationListener(RegistrationApplicationListener registrationListener)
    {
        this.registrationListener = registrationListener;
    }

    protected void bindRenewealService()
    {
        // BIND_AUTO_CREATE starts the service if it is not running. A cached connection is reused
        // instead of building a new one.
        getContext().bindService(generalRenewalServiceIntent, getRegistrationServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    protected void unbindRenewealService()
    {
        // The cache is cleared before unbindService, so a later bind builds a new connection. When
        // nothing is cached, nothing is unbound.
        ServiceConnection connection = generalRenewalServiceConnection;
        if (connection != null)
        {
            generalRenewalServiceConnection = null;
            getContext().unbindService(connection);
        }
    }

    /**
     * Creates notification engine and try connecting with spider server
     */
    private void connectToSpidr()
    {
        // Until NotificationEngine has a binder, the engine itself connects. After that, the
        // existing binder is asked to connect.
        if (NotificationEngine.notificationServiceBinder == null)
        {
            NotificationEngine.getInstance().connect();
        }
        else
        {
            NotificationEngine.notificationServiceBinder.connectToSpidr();
        }
    }

    /**
     * Changes the registration state to given state will asynchronously call registration listener this method will be
     * called in cases: registration is failed - registration is succeeded - unregistration is failed - unregistration
     * is succeeded - state changed
     * 
     * @param listener
     * @param newState
     */
    protected void setRegistrationState(final RegistrationApplicationListener listener,
                                        final Constants.RegistrationStates newState)
    {
        // Setting the current state again is a no-op with no notification; for example, REGISTERED
        // to REGISTERED stays silent.
        if (registrationState == newState)
        {
            return;   // if registration state has not changed do nothing
        }
        registrationState = newState;
        if (listener != null)
        {
            // Notices go through dispatchNotification, separate from dispatchCallback. Their order
            // relative to result callbacks depends on the dispatcher.
            threadDispatcher.dispatchNotification(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.registrationStateChanged(newState);
                }
            });
        }
    }
}
