package com.ixroto.mobile.implementation.services.registration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.restmanager.RestDeleteRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.sdkmanager.SdkManager;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.implementation.utilities.NetworkWatcher;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the implementation of the Registration Service. As its a singleton class,
 * it can be accessed using {@link #getInstance()}
 */
public class RegistrationService implements RegistrationServiceInterface {

    private static final String TAG = "RegistrationService";

    /**
     * Created on the first getInstance call. Every caller shares this instance, its state and its
     * stored listener.
     */
    private static RegistrationService instance = null;
    private RegistrationApplicationListener registrationListener;
    private boolean renewealServiceInitialized = false;
    private boolean renewealServiceBound = false;
    private Constants.RegistrationStates stateBeforeDeregistration = Constants.RegistrationStates.REGISTERED;
    private Registration_MessageReceiver registrationMessageReceiver;

    Constants.RegistrationStates registrationState = Constants.RegistrationStates.DEREGISTERED;

    private NetworkWatcher networkWatcher;

    /**
     * The constructor is private, so getInstance is the only way in. The receiver subscribes here,
     * so anonymous register and unregister events are handled as soon as the singleton first
     * exists.
     */
    private RegistrationService() {
        registrationMessageReceiver = new Registration_MessageReceiver("anonymous_registeration");
        registrationMessageReceiver.subscribe();
        LogManager.log(Constants.LogLevel.INFO, TAG, "RegistrationMessageReceiver subscribed");
    }

    /**
     * Only instance of this class can be created.
     *
     * @return {@link #instance}
     */
    public static synchronized RegistrationService getInstance() {
        // getInstance is synchronized, so the check and the assignment run under the class lock.
        // Two threads cannot each construct an instance and subscribe a second receiver.
        if (instance == null) {
            instance = new RegistrationService();
        }
        return instance;
    }

    /**
     * Method to be called to initiate the registration process with the server.
     *
     * <b>Note:</b> In case of Websocket, the registration might fail because of the notification
     * socket connection failure, in that case, the App Developer has to call this method again to re-register.
     *
     * @param subscriptionParameters The subscription parameters to initiate the registration process.
     * @param listener               A instance of {@link RegistrationApplicationListener} which would receive various call backs for SDK.
     * @see #createSubscriptionParameters()
     */
    @Override
    public void registerToServer(SubscriptionParametersInterface subscriptionParameters,
                                 RegistrationApplicationListener listener) {


        // The watcher is created on the first registration attempt. registerNetworkWatcher and
        // unregisterNetworkWatcher later call it without a null check.
        if(null == networkWatcher){
            initializeNetworkWatcher();
        }

        // The renewal intent is built only once. bindRenewealService binds with it after a 201
        // response, so it must exist before any registration can succeed.
        if (!renewealServiceInitialized) {
            renewealServiceInitialized = true;
            initialRenewealService();
        }
        // The listener is stored before validation. Even a rejected call replaces the listener
        // used by the renewal connection and by registerOperationResult.
        registrationListener = listener;
        try {
            // A validation failure only reports registerFailed. State and Config are left as they
            // were.
            validateSubscriptionParameters(subscriptionParameters);
        } catch (MobileException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
            listener.registerFailed(new MobileError(e.getErrorCode(), e.getLocalizedMessage()));
            return;
        }

        // Only DEREGISTERED goes on to send a request. Every other state is refused with code 5
        // and a message naming the state.
        switch (registrationState) {
            case DEREGISTERED:
                registerClient(subscriptionParameters, listener);
                break;
            case REGISTERED:
                listener.registerFailed(new MobileError(5, "Already registered"));
                break;
            case REGISTER_REQUEST_SENT:
                listener.registerFailed(new MobileError(5, "Registration in progress"));
                break;
            default:
                //it must be deregistering
                listener.registerFailed(new MobileError(5, "Deregistration in progress"));
                break;
        }


    }

    /**
     * This method is used to UnRegister the Client from the Server.
     *
     * @param listener A instance of {@link RegistrationApplicationListener} which would receive various call backs for SDK
     */
    @Override
    public void forceUnregisterFromServer() {
        if (registrationState == Constants.RegistrationStates.REGISTERED)
            deregisterClient(registrationListener);
    }

    @Override
    public void unRegisterFromServer(RegistrationApplicationListener listener) {
        // This mirrors registration: only REGISTERED goes on to send the DELETE request.
        switch (registrationState) {
            case DEREGISTERED:
                listener.unregisterFailed(new MobileError(5, "Already unregistered"));
                break;
            case REGISTERED:
                deregisterClient(listener);
                break;
            case DEREGISTER_REQUEST_SENT:
                listener.unregisterFailed(new MobileError(5, "Deregistration in progress"));
                break;
            default:
                //it must be registering
                listener.unregisterFailed(new MobileError(5, "Registration in progress"));
                break;
        }
    }

    /**
     * This method returns the Registration state of the SDK.
     *
     * @return {@link Constants.RegistrationStates} is returned.
     */
    @Override
    public Constants.RegistrationStates getRegistrationState() {
        return registrationState;
    }


    /**
     * This method returns the list of Subscribed Services registered with Server.
     *
     * @return list of Subscribed Services are returned if there are any services registered.
     */
    @Override
    public List<String> getServiceTypes() {
        return Config.subscriptionParameters.getServices();
    }

    /**
     * This method returns a new Subscription Parameters object. The App Developer can then use this
     * object to specify the subscription parameters like Services, Notification
     * Type and Expiry time.
     *
     * @return A object of {@link SubscriptionParametersInterface}.
     */
    @Override
    public SubscriptionParametersInterface createSubscriptionParameters()
    {
        return new SubscriptionParameters();
    }

    /**
     * This method returns the Subscription ID, if the Client WebSocket channel
     * was successfully connected to server.
     *
     * @return The string which represents the Subscription ID is returned.
     */
    @Override
    public String getSubscriptionId()
    {
        return Config.notificationChannelID;
    }

    /**
     * This method is used to UnRegister the Client from the Server with the given
     * Subscription ID.
     *
     * @param idToUnregister A string representing the Registration Subscription ID.
     * @param listener       A instance of {@link RegistrationApplicationListener} which would receive various call backs for SDK.
     * @see RegistrationService#getSubscriptionId() to get the specific service subscription id
     */
    @Override
    public void unRegisterFromServer(String idToUnregister, RegistrationApplicationListener listener)
    {
        // There is no state check here. The DELETE is sent from any state, and the state moves to
        // DEREGISTER_REQUEST_SENT.
        deregisterClient(idToUnregister, listener);
    }


    /**
     * This only builds the intent. Binding happens later in bindRenewealService.
     */
    public void initialRenewealService() {
        Globals.generalRenewalServiceIntent = new Intent(getContext(), GeneralRenewalAndroidService.class);
    }

    public RegistrationApplicationListener getRegistrationListener() {
        return this.registrationListener;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. On connect, the cached connection calls
     * renewRegistration.
     */
    public void bindRenewealService() {
        getContext().bindService(Globals.generalRenewalServiceIntent, getRegistrationServiceConnection(), Context.BIND_AUTO_CREATE);
        renewealServiceBound = true;
    }

    /**
     * unbindService must get the same connection object that was bound, so the cached one is
     * reused.
     */
    public void unbindRenewealService() {
        getContext().unbindService(getRegistrationServiceConnection());
        renewealServiceBound = false;
    }

    public void connectToSpidr() {
        Globals.notificationServiceBinder.connectToSpidr();
    }

    /**
     * This method is used to register the Client with the Server. It first
     * makes a call to the server to get the notificationChannelId of the
     * WebSocket channel. Once it gets the notificationChannelId, it makes
     * a call to connect to the particular notification Channel.
     *
     * @param subscriptionParameters The Subscription Parameters used to register with Server.
     * @param listener               A instance of {@link RegistrationApplicationListener} which would receive various call backs for SDK.
     */
    public void registerClient(SubscriptionParametersInterface subscriptionParameters,
                               RegistrationApplicationListener listener) {


        // Config is overwritten before the request is sent, so a failed attempt still leaves these
        // parameters in Config.
        Config.notificationType = subscriptionParameters.getNotificationType();
        Config.subscriptionParameters = subscriptionParameters;
        try {

            JSONObject object = subscriptionParameters.getJsonObject();
            RestPostRequest service = new RestPostRequest(object, "/subscription");

            // The state must be REGISTER_REQUEST_SENT before execute. The response handler chooses
            // its path from registrationState, not from the request it was made for.
            listener.registrationStateChanged(Constants.RegistrationStates.REGISTER_REQUEST_SENT);
            registrationState = Constants.RegistrationStates.REGISTER_REQUEST_SENT;
            ServiceRestResponseHandler handler = new ServiceRestResponseHandler(listener);
            getRestManager().execute(service, handler);
        } catch (Exception e) {
            // Any failure while building or sending the request resets the state to DEREGISTERED
            // with code 7.
            changeStateAfterRegistrationFailed(listener, new MobileException(7, e.getLocalizedMessage()));
        }

    }

    /**
     * This method is used to deregister the Client from the Server. This is an
     * internal method used by unregister.
     *
     * @param listener A instance of {@link RegistrationApplicationListener} which would receive various call backs for SDK.
     */
    public void deregisterClient(RegistrationApplicationListener listener) {
        deregisterClient(getSubscriptionId(), listener);
    }

    /**
     * This method is used to deregister the Client from the Server with the given
     * Subscription ID.
     *
     * @param subscriptionID A string representing the Registration Subscription ID.
     * @param listener       A instance of {@link RegistrationApplicationListener} which would receive various call backs for SDK.
     */
    public void deregisterClient(String subscriptionID,
                                 RegistrationApplicationListener listener) {


        // The subscription id is appended as a path segment, e.g. "abc" gives "/subscription/abc".
        String suffix = "/subscription" + "/" + subscriptionID;
        LogManager.log(Constants.LogLevel.INFO, TAG, "Suffix : " + suffix);
        RestDeleteRequest service = new RestDeleteRequest(suffix);
        ServiceRestResponseHandler handler = new ServiceRestResponseHandler(listener);
        stateBeforeDeregistration = registrationState;

        try {
            // As with registration, the state is set before execute so the reply reaches
            // onFinishDeregistration.
            listener.registrationStateChanged(Constants.RegistrationStates.DEREGISTER_REQUEST_SENT);
            registrationState = Constants.RegistrationStates.DEREGISTER_REQUEST_SENT;
            getRestManager().execute(service, handler);
        } catch (Exception e) {
            changeStateAfterDeregistrationFailed(listener, new MobileException(7, e.getLocalizedMessage()));
        }
    }

    /**
     * Order matters: registerFailed and registrationStateChanged run before the field changes.
     * Inside those callbacks getRegistrationState still returns the old state.
     */
    public void changeStateAfterRegistrationFailed(RegistrationApplicationListener listener, MobileException ex) {
        listener.registerFailed(new MobileError(ex.getErrorCode(), ex.getLocalizedMessage()));
        listener.registrationStateChanged(Constants.RegistrationStates.DEREGISTERED);
        registrationState = Constants.RegistrationStates.DEREGISTERED;
    }


    /**
     * A failed deregistration puts the state back to REGISTERED if the client was registered, so
     * unRegisterFromServer can be called again; otherwise the state goes to DEREGISTERED.
     */
    public void changeStateAfterDeregistrationFailed(RegistrationApplicationListener listener, MobileException ex) {
        Constants.RegistrationStates restoredState = stateBeforeDeregistration == Constants.RegistrationStates.REGISTERED
                ? Constants.RegistrationStates.REGISTERED : Constants.RegistrationStates.DEREGISTERED;
        listener.unregisterFailed(new MobileError(ex.getErrorCode(), ex.getLocalizedMessage()));
        listener.registrationStateChanged(restoredState);
        registrationState = restoredState;
    }


    /**
     * Here the field is updated before registerSucceeded, so the success callback already sees
     * REGISTERED.
     */
    public void changeStateAfterRegistrationSucceeded(RegistrationApplicationListener listener) {
        listener.registrationStateChanged(Constants.RegistrationStates.REGISTERED);
        registrationState = Constants.RegistrationStates.REGISTERED;
        listener.registerSucceeded();
    }


    public void changeStateAfterDeregistrationSucceeded(RegistrationApplicationListener listener) {
        listener.registrationStateChanged(Constants.RegistrationStates.DEREGISTERED);
        registrationState = Constants.RegistrationStates.DEREGISTERED;
        listener.unregisterSucceeded();
    }


    /**
     * A new handler is made per request. It routes on the shared registrationState at reply time,
     * and replies arriving in REGISTERED or DEREGISTERED are ignored.
     */
    public class ServiceRestResponseHandler implements RestResponseHandler {

        private RegistrationApplicationListener listener;

        public ServiceRestResponseHandler(RegistrationApplicationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(RestResponse response) {
            if (registrationState == Constants.RegistrationStates.DEREGISTER_REQUEST_SENT) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "ServiceRestResponseHandler.onFinishDeregistration will be called.");
                onFinishDeregistration(response);
            } else if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "ServiceRestResponseHandler.onFinishRegistration will be called.");
                onFinishRegistration(response);
            }
        }

        @Override
        public void onException(Exception ex) {
            // Exceptions that are not MobileException are wrapped with code 7.
            if (registrationState == Constants.RegistrationStates.DEREGISTER_REQUEST_SENT) {
                if (ex instanceof MobileException) {
                    changeStateAfterDeregistrationFailed(listener, (MobileException) ex);
                } else {
                    changeStateAfterDeregistrationFailed(listener, new MobileException(7, "Unregistration Failed"));
                }
            } else if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
                if (ex instanceof MobileException) {
                    changeStateAfterRegistrationFailed(listener, (MobileException) ex);
                } else {
                    changeStateAfterRegistrationFailed(listener, new MobileException(7, ex.getMessage()));
                }
            }
        }


        protected void onFinishRegistration(RestResponse response) {
            try{
                int responseCode = response.getResponseCode();
                // Only 201 Created counts as success. Any other code, including other 2xx, goes
                // through createExceptionWithResponseCode.
                if (responseCode == HttpURLConnection.HTTP_CREATED) {
                    String responseBody = response.getResponseBody();
                    SubscriptionWrapper subscriptionWrapper = new SubscriptionWrapper(responseBody);
                    registerNetworkWatcher();
                    int expires = subscriptionWrapper.getExpires();
                    Config.subscriptionParameters.setExpireTime(expires);
                    // The channel ID is what follows the last '/', e.g. "a/b/ab12" gives "ab12".
                    // With no '/', lastIndexOf returns -1 and the whole string is kept.
                    Config.notificationChannel = subscriptionWrapper.getNotificationChannel();
                    // the channel ID is the last path segment of the notification channel
                    Config.notificationChannelID = Config.notificationChannel.substring(Config.notificationChannel.lastIndexOf('/') + 1);
                    // The state stays REGISTER_REQUEST_SENT here. REGISTERED is set only later, by
                    // registerOperationResult(true).
                    LogManager.log(Constants.LogLevel.INFO, TAG, "subscribe() :: Registration Success!!");
                    bindRenewealService();
                    connectToSpidr();
                } else {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Registration Failed. Return Code :: " + responseCode);
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "failed cause : " + response.getResponseBody());
                    changeStateAfterRegistrationFailed(listener, createExceptionWithResponseCode(responseCode, response.getReasonPhrase()));

                }
            }catch (JSONException j){
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Malformed JSON " + j.getMessage());
                changeStateAfterRegistrationFailed(listener, new MobileException(7, j.getMessage()));
            }
        }


        protected void onFinishDeregistration(RestResponse response) {
            // Only 200 OK counts as a successful deregistration. Any other code fails with code 7
            // and puts back REGISTERED if the client was registered, else DEREGISTERED.
            if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                boolean wasBound = renewealServiceBound;
                if (wasBound) {
                    unregisterNetworkWatcher();
                }

                LogManager.log(Constants.LogLevel.INFO, TAG, "Registration.RegistrationService - logout() :: Logout was successful!!");
                changeStateAfterDeregistrationSucceeded(listener);
                // The renewal service is unbound only after the listener has seen DEREGISTERED.
                if (wasBound) {
                    unbindRenewealService();
                }
            }
            else
            {
                changeStateAfterDeregistrationFailed(listener, new MobileException(7, "Unregistration Failed"));
            }
        }
    }

    /**
     * The connection is cached in Globals and created once, so bind and unbind always pass the
     * same object.
     */
    private ServiceConnection getRegistrationServiceConnection() {
        if (Globals.generalRenewalServiceConnection == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "ServiceConnection creating");
            Globals.generalRenewalServiceConnection = new ServiceConnection() {
                public void onServiceDisconnected(ComponentName name) {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "ServiceConnection disconnected");
                }

                public void onServiceConnected(ComponentName name, IBinder service) {
                    Globals.generalRenewalServiceBinder = (GeneralRenewalAndroidService.ServiceBinder) service;
                    LogManager.log(Constants.LogLevel.INFO, TAG, "ServiceConnection connected");
                    // Every connect starts renewal with the current Config parameters and the most
                    // recently stored listener.
                    Globals.generalRenewalServiceBinder.renewRegistration(Config.subscriptionParameters, registrationListener);
                }
            };
        }
        return Globals.generalRenewalServiceConnection;
    }


    public RestManager getRestManager() {
        return RestManager.getInstance();
    }

    public SdkManager getSdkManager() {
        return SdkManager.getInstance();
    }

    /**
     * Maps a response code to an SDK error code. 400 and 404 both give 3, and 600 gives 9. Any
     * unlisted code gives 4, e.g. 500 gives 4.
     */
    public MobileException createExceptionWithResponseCode(int responseCode, String description) {
        switch (responseCode) {
            case 400:
                return new MobileException(3, description);
            case 401:
                return new MobileException(1, description);
            case 403:
                return new MobileException(2, description);
            case 404:
                return new MobileException(3, description);
            case 405:
                return new MobileException(5, description);
            case 600:
                return new MobileException(9, description);
            default:
                return new MobileException(4, description);

        }
    }

    /**
     * Method requested to validate subscription parameters.
     * If the expire time, notification type or service list is invalid,
     * a MobileException is thrown.
     *
     * @param subscriptionParameters
     * @throws MobileException
     */

    public void validateSubscriptionParameters(SubscriptionParametersInterface subscriptionParameters) throws MobileException {
        // Checks run in order: expire time, then notification type, then services. The first
        // failure throws code 6 with the parameter name as its message.
        String parameterName = "";
        int expireTime = subscriptionParameters.getExpireTime();
        Constants.NotificationType notificationType = subscriptionParameters.getNotificationType();
        List<String> services = subscriptionParameters.getServices();
        // Zero is rejected as well as negative values.
        if (expireTime <= 0) {
            parameterName = "ExpireTime";
            throw new MobileException(6, parameterName);
        }
        if (notificationType == null) {
            parameterName = "Notification Type";
            throw new MobileException(6, parameterName);
        }
        // A null list, an empty list, or any null entry is rejected.
        if (services == null || services.size() == 0 || services.contains(null)) {
            parameterName = "Service list";
            throw new MobileException(6, parameterName);
        }
    }

    public Context getContext() {
        return Globals.applicationContext;
    }

    /**
     * This is method is used to notify the user about the result of
     * registration operation - successful or failed.
     *
     * @param success This is a parameter which holds the result of
     *                registration operation.
     */

    public void registerOperationResult(boolean success) {
        // A success reported in any state other than REGISTER_REQUEST_SENT is ignored.
        if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT && success) {
            changeStateAfterRegistrationSucceeded(registrationListener);
        } else if (!success) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "WebSocket error, client will be deregistered");
            deregisterClient(new RegistrationApplicationListener() {
                @Override
                public void registerSucceeded() {

                }

                @Override
                public void registerFailed(MobileError error) {

                }

                @Override
                public void unregisterSucceeded() {
                    // The state is already DEREGISTERED here. This reports code 4 to the stored
                    // app listener and sets DEREGISTERED again.
                    changeStateAfterRegistrationFailed(registrationListener, new MobileException(4, "Unable to connect WebSocket endpoint!"));
                }

                @Override
                public void unregisterFailed(MobileError error) {
                    changeStateAfterRegistrationFailed(registrationListener, new MobileException(4, "Unable to connect WebSocket endpoint!"));
                }

                @Override
                public void renewRegistrationFailed(MobileError error) {

                }

                @Override
                public void notificationSocketConnected() {

                }

                @Override
                public void notificationSocketFailedWithError(MobileError error) {

                }

                @Override
                public void notificationSocketDisconnected() {

                }

                @Override
                public void notificationSocketConnecting() {

                }

                @Override
                public void registrationStateChanged(Constants.RegistrationStates state) {

                }
            });
        }
    }

    public void initializeNetworkWatcher(){
        // Uses the application context stored in Globals.
        networkWatcher = new NetworkWatcher(Globals.applicationContext);
    }
    public void unregisterNetworkWatcher(){
        networkWatcher.unregisterNetworkWatcher();
    }
    public void registerNetworkWatcher(){
        networkWatcher.registerNetworkWatcher();
    }

}
