package com.ixroto.mobile.api.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.List;

/**
 * registerToServer takes the listener that receives registration callbacks;
 * createSubscriptionParameters gives a starting set built from the current configuration to adjust
 * before registering.
 */
public interface RegistrationServiceInterface {

	/**
	 * registration the client.
	 * 
	 * @param parameters
	 *            subscription parameters {@link SubscriptionParametersInterface}
	 * @param registrationApplicationListener
	 *            listener {@link RegistrationApplicationListener}
	 * @throws MobileException
	 */
	public void registerToServer(
			SubscriptionParametersInterface parameters,
			RegistrationApplicationListener registrationApplicationListener)
			throws MobileException;

	/**
	 * Unregister from server
	 */
	public void forceUnregisterFromServer();

	/**
	 * Unregister from server
	 * @param registrationApplicationListener
	 *            listener {@link RegistrationApplicationListener}
	 * @throws MobileException
	 */
	public void unRegisterFromServer(
			RegistrationApplicationListener registrationApplicationListener)
			throws MobileException;

	/**
	 * Gets registered state
	 * 
	 * @return
	 */
	public Constants.RegistrationStates getRegistrationState();

	/**
	 * Get registered services for subscription id
	 * 
	 * @return
	 */
	public List<String> getServiceTypes();

	/**
	 * This method is used to crate subscription parameters that are configured
	 * as current configuration
	 * 
	 * @return
	 */
	public SubscriptionParametersInterface createSubscriptionParameters();

	/**
	 * Get subscription id.
	 * 
	 * @return subscription id
	 */
	public String getSubscriptionId();

	/**
	 * Unregisters the subscription with the given id instead of the current one; the outcome goes
	 * to the listener.
	 */
	public abstract void unRegisterFromServer(String subscriptionId,
			RegistrationApplicationListener registrationApplicationListener)
			throws MobileException;

}
