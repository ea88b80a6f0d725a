package com.ixroto.kandy.api.services.common;

/**
 * This is the base class for implement cancel response listener
 */
abstract public class KandyResponseCancelListener extends KandyBaseResponseListener {

	/**
	 * Successfully canceled the task 
	 */
	public abstract void onCancelSucceded();

}
