package com.ixroto.kandy.api.services.common;

/**
 * This is the base class for implementing operation response listener
 */
public abstract class KandyResponseListener extends KandyBaseResponseListener {
	
	/**
	 * Return success response for the request
	 * Should be overridden by the implementing sub classes
	 */
	abstract public void onRequestSucceded();

}
