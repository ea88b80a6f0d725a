package com.ixroto.kandy.api.services.common;

/**
 * Listener for user provision data requests.
 */
public abstract class KandyProvisionDataResponseListener extends KandyBaseResponseListener {
	
	/**
	 * Receives the provision data when the request succeeds.
	 */
	public abstract void onRequestSucceded(KandyUserProvisionData kandyUserProvisionData);

}
