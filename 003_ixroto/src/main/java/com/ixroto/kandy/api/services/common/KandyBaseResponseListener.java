package com.ixroto.kandy.api.services.common;

/**
 * This is the base class for implementing operation response listener<br>
 * Response errors are defined within {@link KandyErrorCodes} . this will be given 
 * upon request failure during invoking a method with one if the implementations.
 */
public abstract class KandyBaseResponseListener {
	
	/**
	 * Indicate unexpected error has occurred.
	 * <p>
	 * Should be overridden by the implementing sub classes
	 * @param errorCode The error code fot the occurred error with this request
	 * @param errorText A human readable error message
	 */
	abstract public void onRequestFailed(final int errorCode, final String errorText);

}
