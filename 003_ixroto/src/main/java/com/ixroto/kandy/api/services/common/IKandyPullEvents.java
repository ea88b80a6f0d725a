package com.ixroto.kandy.api.services.common;

/**
 * Pulled events are never returned directly; success and failure arrive only through the listener.
 */
public interface IKandyPullEvents {
	
	/**
	 * Pull al current available events from the server
	 * @param listener callback for the response
	 */
	public void pullEvents(KandyResponseListener listener);
	
}
