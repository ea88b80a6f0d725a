package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * This is the base class for implementing operation response listener
 */
public abstract class KandyGroupResponseListener extends KandyBaseResponseListener {
	
	/**
	 * Return success response for the request
	 * Should be overridden by the implementing sub classes 
	 */
	abstract public void onRequestSucceded(KandyGroup kandyGroup);

}
