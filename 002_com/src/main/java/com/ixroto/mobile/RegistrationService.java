/*
 * Runs the client's registration lifecycle with the server. registerToServer subscribes over REST,
 * or takes ids the caller already has, stores the ids and TURN credentials in Config, subscribes a
 * RegistrationEventReceiver and starts the NotificationEngine. The caller's listener succeeds only
 * when the notification state later becomes CONNECTED, and fails with 4018 if no state change
 * arrives within 10 seconds of the engine starting. Work runs on the ThreadManager worker thread
 * through dispatch, while listener callbacks are posted with dispatchToApp. An int internalState
 * guards against overlapping register calls, separately from the RegistrationStates and
 * NotificationStates reported to the app.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Helpers;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationService{
	private static final String TAG = "RegistrationService";
	/**
	 * Holds the pending 10-second connection timeout; any notification state change or
	 * unregistration cancels it and sets it to null.
	 */
	private Timer registrationTimeoutTimer;
	private RegistrationStates registrationState;
	private NotificationStates notificationState;
	private RegistrationApplicationListener registrationApplicationListener;
	/**
	 * Listener of the registration that is waiting for a CONNECTED notification state; every
	 * triggerWithError call clears it.
	 */
	private OnCompletionListener registrationCompletionListener;
	private NotificationEngine notificationEngine;
	/**
	 * Time of the last successful register or renew, which checkRegistrationTime uses as its base.
	 */
	private long registrationTimeInMilliSeconds;
	/**
	 * Lifetime in seconds, taken from the server's expires value or from the expireTime passed to
	 * the id-based registerToServer.
	 */
	private int expirationTime;
	/**
	 * Holds one of the InternalState ints; only UNREGISTERED lets registerToServer proceed.
	 */
	private int internalState;

	/**
	 * Services and expiry of the latest registration, reused by renewRegistration and
	 * processGoneNotification; null until registerToServer passes its checks.
	 */
	private SubscriptionParameters parameters;


	RegistrationService() {
	super();
		this.registrationMessageReceiver = null;
		this.notificationEngine = NotificationEngine.getInstance();
		this.notificationState = NotificationStates.DISCONNECTED;
		this.internalState = InternalState.UNREGISTERED;
		this.registrationState = RegistrationStates.UNREGISTERED;
		
		// Config.loginType is read only here, so it must be set before this service is created.
		// With ANONYMOUS, register and unregister requests can also arrive as registration-topic
		// notifications.
		if (Config.loginType == Constants.LoginType.ANONYMOUS)
		{
			new AnonymousRegistrationReceiver(this).subscribe();
		}
	}
	
	 /**
	  * Resubscribes with the saved parameters on the worker thread, leaving the registration
	  * states and receivers as they are.
	  */
	 void renewRegistration()
	{
		LogManager.log(Constants.LogLevel.INFO,TAG,"Renewing registration");
		ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
            	SubscriptionRequestFactory.createSubscriptionRequest().resubscribe(parameters, new RestResponseHandler("subscribeResponse","RenewRegistrationResponseHandler") {
					@Override
					public void onFinish(RestResponse response){
						// Restarts the lifetime clock, so checkRegistrationTime measures the next
						// half-life from this renew.
						RegistrationService.this.registrationTimeInMilliSeconds = System.currentTimeMillis();
						LogManager.log(Constants.LogLevel.INFO,TAG,"Renew succeeded");
					}
					
					@Override
					public void onFail(MobileError error) {
						internalErrorReceivedFromRequest(Helpers.addComponentTagToMobileError(error, "RenewRegistrationRequest"));
						
						// Error code 39 makes the client drop its state and register again with
						// the same parameters.
						if(error.getErrorCode() == 39)
						{
							processGoneNotification();
						}
					}
				});
            }
        });
	}

	/**
	 * Discards the current registration and registers afresh with the services and expire time of
	 * the last one, so parameters must already be set. internalState is reset first because
	 * registerToServer rejects any other state with 4016.
	 */
	void processGoneNotification() {
		assert(ThreadManager.getInstance().isCurrentWorkerThread()); 
		
		LogManager.log(Constants.LogLevel.INFO,TAG,"Re-Registering client");
		internalState = InternalState.UNREGISTERED;
		setNotificationState(NotificationStates.DISCONNECTED);
		setRegistrationState(RegistrationStates.UNREGISTERED);
		notificationEngine.stop();
		// The new listener reports nothing on success; failures reach the application listener
		// through onInternalError.
		registerToServer(parameters.getServicesAsArray(),parameters.getExpireTime(), new OnCompletionListener() {
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onFail(MobileError error) {
				internalErrorReceivedFromRequest(Helpers.addComponentTagToMobileError(error, "GoneNotificationRequest"));
			}
		});
	}
	
	void checkRegistrationTime()
	{
		assert(ThreadManager.getInstance().isCurrentWorkerThread()); 
		LogManager.log(Constants.LogLevel.INFO,TAG,"Checking registration");

		// The labeled block lets the expired case skip the renew check. With expirationTime 3600,
		// a gap of 1900 s exceeds 1800 and renews, while 3700 s exceeds 3600 and re-registers,
		// then breaks out.
		full:
		{
			// Integer division truncates, so 1999 ms counts as 1 s.
			long timePassedFromLastRegisterInSeconds = (System.currentTimeMillis() - registrationTimeInMilliSeconds) / 1000;
			if (timePassedFromLastRegisterInSeconds > expirationTime)
			{
				processGoneNotification();
				break full;
			}
			if (timePassedFromLastRegisterInSeconds > (expirationTime / 2))
			{
				renewRegistration();
			}
		}
	}
	

	void setNotificationState(final NotificationStates state)
	{
		LogManager.log(Constants.LogLevel.INFO,TAG,"Setting notification state " + state);
		// Repeats of the current state are ignored, so the timer and listeners react only to real
		// changes.
		if (this.notificationState == state)
		{
			return;
		}

		this.notificationState = state;
		
		// Any change, connected or not, cancels the registration timeout, so the timeout fires
		// only when no change arrives within 10 seconds.
		if(this.registrationTimeoutTimer != null)
		{
			this.registrationTimeoutTimer.cancel();
			this.registrationTimeoutTimer = null;
		}

		// The listener field is read when the runnable runs on the app thread, not at the moment
		// the state changes.
		ThreadManager.getInstance().dispatchToApp( new Runnable() {
				public void run(){
					if (registrationApplicationListener != null)
					{
						registrationApplicationListener.notificationStateChanged(state);
					}
				}
			});

			// Reaching CONNECTED completes the pending registration: its onSuccess is posted, and
			// the field is cleared inside triggerWithError.
			if (state == NotificationStates.CONNECTED)
			{
				triggerWithError(null, registrationCompletionListener);
			}
		}

	/**
	 * Validates on the worker thread, then sends the subscribe request. Setting REGISTERING before
	 * the request makes a second call fail with 4016 until this one ends. The listener is kept as
	 * registrationCompletionListener until CONNECTED rather than succeeding here.
	 */
	public void registerToServer( final Constants.SubscribeServices[] serviceTypes, final int expireTime, final OnCompletionListener listener) {
	    
		ThreadManager.getInstance().dispatch(new Runnable() {
            public void run() {
            	LogManager.log(Constants.LogLevel.INFO,TAG,"Registering to server");
            	
            	if (internalState != InternalState.UNREGISTERED)
            	{
            		String errorDescription = String.format("Service is already %s.", (internalState == InternalState.REGISTERING) ? "registering" : "registered");
    				LogManager.log(Constants.LogLevel.ERROR,TAG,errorDescription);
					MobileError error = new MobileError(4016,errorDescription);
					triggerWithError(error, listener);
    
                    return;
                }
		    
				if (serviceTypes == null || serviceTypes.length == 0)
				{
					String errorDescription = "Service Types array is empty or nil";
					LogManager.log(Constants.LogLevel.ERROR,TAG,errorDescription);
					MobileError error = new MobileError(4011,errorDescription);
					triggerWithError(error, listener);
					return;
				}

            	internalState = InternalState.REGISTERING;
            	
            	// A new parameters object replaces the old one before the server has answered.
            	parameters = new SubscriptionParameters();
            	parameters.setExpireTime(expireTime);
            	parameters.setServices(serviceTypes);
            	
            	SubscriptionRequestFactory.createSubscriptionRequest().subscribe( parameters , new RestResponseHandler("subscribeResponse", "RegistrationResponseHandler") {
            		@Override
            		public void onFinish(RestResponse response) {
                            try {
                                JSONObject jsonData = new JSONObject(response.getResponseBody());
                                JSONObject responseData = jsonData.getJSONObject("subscribeResponse");
                                JSONObject subscriptionParams = responseData.getJSONObject("subscriptionParams");
                                String notificationChannel = subscriptionParams.getString("notificationChannel");
                                // Keeps only the part after the last slash, so a/b/c gives c. A
                                // value with no slash is kept whole, because lastIndexOf returns
                                // -1 and the substring starts at 0.
                                Config.notificationChannelID = notificationChannel.substring(
                                        notificationChannel.lastIndexOf('/') + 1);
                                String subscription = responseData.getString("subscription");
                                Config.subscriptionID = subscription.substring(subscription.lastIndexOf('/') + 1);
                                expirationTime = subscriptionParams.getInt("expires");

                                // Cleared first so TURN credentials from an earlier registration
                                // do not survive when this response lacks them or lacks either
                                // field.
                                Config.defaultICEPassword = "";
                                Config.defaultICEUsername = "";

                                if (subscriptionParams.has("turnCredentials"))
                                {
                                    JSONObject turnCredentialsModel = subscriptionParams.getJSONObject("turnCredentials");
                                    if (turnCredentialsModel.has("username") && turnCredentialsModel.has("password"))
                                    {
                                        Config.defaultICEUsername = turnCredentialsModel.getString("username");
                                        Config.defaultICEPassword = turnCredentialsModel.getString("password");
                                    }
                                    else
                                    {

                                        LogManager.log(Constants.LogLevel.INFO,TAG,"SPiDR does not provide username and password for TURN server");
                                    }
                                }

                            } catch (JSONException e) {
                                // Any missing field or unparsable body ends the attempt with 4007
                                // and returns the state to UNREGISTERED. Config fields set before
                                // the failure keep their new values.
                                e.printStackTrace();
                                internalState = InternalState.UNREGISTERED;
                                triggerWithError(new MobileError(4007, e.getMessage()), listener);
                                return;
                            }

                            // REGISTERED is reported before the notification channel connects; the
                            // listener's outcome still waits for CONNECTED or the timeout.
                            internalState = InternalState.REGISTERED;
                            setRegistrationState(RegistrationStates.REGISTERED);

                            
                            registrationTimeInMilliSeconds = System.currentTimeMillis();
                            registrationCompletionListener = listener;
                            subscribeReceivers();
                            // The 10-second timeout is armed only when start returns true.
                            if (notificationEngine.start())
                            {
	                            registrationTimeoutTimer = new Timer();
	                            registrationTimeoutTimer.schedule( new TimerTask() {
										@Override
										public void run() {
											registrationTimeoutWithListener(listener);
								
										}
									}, 10000);
							}
						}

						@Override
						public void onFail(final MobileError error) {
							// Unlike triggerWithError, this path leaves
							// registrationCompletionListener untouched and posts onFail directly.
							internalState = InternalState.UNREGISTERED;
							if (listener != null) {
								ThreadManager.getInstance().dispatchToApp(new Runnable() {
									@Override
									public void run() {
										listener.onFail(error);
									}
								});
							}
						}
					});	
            }
    });
}
	
	public int getExpirationTime() {
		return expirationTime;
	}

	/**
	 * Registers from ids the caller already has, so no request is sent. The ids go straight into
	 * Config and expireTime becomes the lifetime; from REGISTERED onward the flow matches the
	 * other overload.
	 */
	public void registerToServer( final Constants.SubscribeServices[] serviceTypes, final int expireTime, final String subscriptionId, final String notificationChannelId, final OnCompletionListener listener) {
	    
		ThreadManager.getInstance().dispatch(new Runnable() {
            public void run() {
            	LogManager.log(Constants.LogLevel.INFO,TAG,"Registering to server");
            	
            	if (internalState != InternalState.UNREGISTERED)
            	{
            		String errorDescription = String.format("Service is already %s.", (internalState == InternalState.REGISTERING) ? "registering" : "registered");
    				LogManager.log(Constants.LogLevel.ERROR,TAG,errorDescription);
					MobileError error = new MobileError(4016,errorDescription);
					triggerWithError(error, listener);
    
                    return;
                }
		    
				if (serviceTypes == null || serviceTypes.length == 0)
				{
					String errorDescription = "Service Types array is empty or nil";
					LogManager.log(Constants.LogLevel.ERROR,TAG,errorDescription);
					MobileError error = new MobileError(4011,errorDescription);
					triggerWithError(error, listener);
					return;
				}
				
				// Both ids are required, and a missing one is reported with the same 4011 code as
				// an empty service list.
				if (subscriptionId == null || notificationChannelId == null)
				{
					String errorDescription = "Subscription id or notification channel id can not be null";
					LogManager.log(Constants.LogLevel.ERROR,TAG,errorDescription);
					MobileError error = new MobileError(4011,errorDescription);
					triggerWithError(error, listener);
					return;
				}

            	internalState = InternalState.REGISTERING;
            	
            	parameters = new SubscriptionParameters();
            	parameters.setExpireTime(expireTime);
            	parameters.setServices(serviceTypes);
            	Config.notificationChannelID = notificationChannelId;
            	Config.subscriptionID = subscriptionId;
            	expirationTime = expireTime;
                
                
                internalState = InternalState.REGISTERED;
                setRegistrationState(RegistrationStates.REGISTERED);

                
                registrationTimeInMilliSeconds = System.currentTimeMillis();
                registrationCompletionListener = listener;
                subscribeReceivers();
                if (notificationEngine.start())
                {
                    registrationTimeoutTimer = new Timer();
                    registrationTimeoutTimer.schedule( new TimerTask() {
							@Override
							public void run() {
								registrationTimeoutWithListener(listener);
					
							}
						}, 10000);
                }
            }
        });
	}
	
	/**
	 * Tears down local state first and then tells the server. listener may be null, as it is on
	 * the timeout path.
	 */
	public void unregisterFromServer(final OnCompletionListener listener) {
		ThreadManager.getInstance().dispatch(new Runnable() {
            public void run() {
                
                LogManager.log(Constants.LogLevel.TRACE,TAG,"Unregistering from server");
                                    
                // Set first so an overlapping registerToServer can start, which the onFinish check
                // below detects.
                internalState = InternalState.UNREGISTERED;
                // Any pending connection timeout is cancelled here, even if already DISCONNECTED.
                if (registrationTimeoutTimer != null)
                {
                    registrationTimeoutTimer.cancel();
                    registrationTimeoutTimer = null;
                }
                setNotificationState(NotificationStates.DISCONNECTED);
                setRegistrationState(RegistrationStates.UNREGISTERED);
                notificationEngine.stop();
                
                SubscriptionRequestFactory.createSubscriptionRequest().unsubscribe(new RestResponseHandler("subscribeResponse", "RegistrationResponseHandler") {
					@Override
					public void onFinish(RestResponse response) {
						// If a new registration began while the request was in flight, the state
						// is no longer UNREGISTERED. The caller then gets 4016, and the receivers
						// stay subscribed for the new registration.
						if (internalState != InternalState.UNREGISTERED)
	                    {
	    					String description = "Unregistration is interrupted.";
	    					LogManager.log(Constants.LogLevel.ERROR,TAG,description);
	    					MobileError error = new MobileError( 4016, description);
	    					triggerWithError(error, listener);
	                        return;
	                    }
						
						triggerWithError(null, listener);
						unsubscribeReceivers();
					}
					
					@Override
					public void onFail(MobileError error) {
						triggerWithError(error, listener);
						// Receivers are removed even when the server request fails, since the
						// local state is already torn down.
						unsubscribeReceivers();
					}
				});
                    
                // Logged right after the request is sent, before any response arrives.
                LogManager.log(Constants.LogLevel.INFO,TAG,"Client unregistered.");
            }
		});
    }

    public RegistrationStates getRegistrationState() {
        return registrationState;
    }

    public NotificationStates getNotificationState() {
        return notificationState;
    }

    
    
    public void setRegistrationApplicationListener(RegistrationApplicationListener registrationApplicationListener) {
        this.registrationApplicationListener = registrationApplicationListener;
    }


	/**
	 * Uses the same change-only rule as setNotificationState; the app listener hears each new
	 * state on the app thread.
	 */
	private void setRegistrationState(final RegistrationStates state) {
		if(registrationState == state){
			return;
		}
		registrationState = state;
		
		ThreadManager.getInstance().dispatchToApp( new Runnable() {
			public void run(){
				if(registrationApplicationListener != null){
	                    registrationApplicationListener.registrationStateChanged(state);
	                }
			}
		});
	}


	/**
	 * At most one RegistrationEventReceiver exists, so a call while one is subscribed does
	 * nothing.
	 */
	private void subscribeReceivers()
	{
		if(registrationMessageReceiver == null)
		{
			registrationMessageReceiver = new RegistrationEventReceiver(this);
			registrationMessageReceiver.subscribe();
		}
	}

	private void unsubscribeReceivers()
	{
		if( registrationMessageReceiver != null ){
			registrationMessageReceiver.unsubscribe();
		}
		registrationMessageReceiver = null;
	}

	/**
	 * Clears the pending registration listener before posting, whichever listener is passed, so a
	 * later CONNECTED does not complete it again. A null error means success, and a null listener
	 * posts nothing.
	 */
	private void triggerWithError(final MobileError error, final OnCompletionListener listener)
	{
		registrationCompletionListener = null;
		if (listener != null) 
		{
			ThreadManager.getInstance().dispatchToApp( new Runnable() {
				public void run(){
					if (error == null) {
						listener.onSuccess();
					} else {
						listener.onFail(error);
					}
				}
			});
		}
	}
	
	/**
	 * Plain int states for the worker thread's own guard; REGISTERING has no counterpart in
	 * RegistrationStates.
	 */
	private static final class InternalState
	{
		public static final int REGISTERING;
		public static final int REGISTERED;
		public static final int UNREGISTERED;

		private static final int[] allStates;

		static
		{
			REGISTERING = 1;
			REGISTERED = 2;
			UNREGISTERED = 3;

			allStates = new int[]{REGISTERING,REGISTERED,UNREGISTERED};
		}
	}

	private RegistrationEventReceiver registrationMessageReceiver;

	/**
	 * Errors from background requests such as renew and re-register reach the app only through
	 * onInternalError, on the app thread.
	 */
	void internalErrorReceivedFromRequest(final MobileError error) {
		ThreadManager.getInstance().dispatchToApp(new Runnable() {
			@Override
			public void run() {
				if (registrationApplicationListener != null) {
					registrationApplicationListener.onInternalError(error);
				}
			}
		});
	}

	/**
	 * Runs on the Timer's thread 10 seconds after the engine starts, unless a notification state
	 * change cancelled it first. It fails the caller with 4018 and unregisters with no listener.
	 */
	private void registrationTimeoutWithListener(
			final OnCompletionListener listener) {
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"WebSocket connection timeout.");
		MobileError error = new MobileError(4018,"WebSocket connection timeout.");
		triggerWithError(error, listener);
		unregisterFromServer(null);
	}
}
