package com.ixroto.mobile.api.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Callbacks for registration, unregistration, renewal and the notification socket.
 * registrationStateChanged reports moves between the four RegistrationStates values, including the
 * request-sent states.
 */
public interface RegistrationApplicationListener {

    /**
     * Callback to identify that the application is unregistered from network.
     */
    public void unregisterSucceeded();

    /**
     * Callback to identify that unregistering the application from network failed.
     *
     * @param error - {@link MobileError} instance
     */
    public void unregisterFailed(MobileError error);

    /**
     * Callback to identify that the user registration failed
     *
     * @param networkError - {@link MobileError} instance containing error details.
     */
    public void registerFailed(MobileError networkError);

    /**
     * Callback to identify that the application is registered to network.
     */
    public void registerSucceeded();

    /**
     * Callback used to notify failure response after a try of renewing
     * registration with network.
     *
     * @param error {@link MobileError} instance with failure reason and error code.
     */
    public void renewRegistrationFailed(MobileError error);

    /**
     * The notification socket callbacks track the event channel apart from the registration result
     * callbacks above.
     */
    public void notificationSocketConnected();

    public void notificationSocketDisconnected();

    public void notificationSocketConnecting();

    public void notificationSocketFailedWithError(MobileError errorcode);

    /**
     * Callback used to notify the change in UserRegistration state.
     *
     * @param newState
     */
    public abstract void registrationStateChanged(Constants.RegistrationStates newState);

}
