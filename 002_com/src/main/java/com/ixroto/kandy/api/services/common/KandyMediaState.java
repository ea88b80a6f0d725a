package com.ixroto.kandy.api.services.common;

/** 
 * 
 * Kandy media state.
 */
public enum KandyMediaState {
	/** Media Connected to state. */
	MEDIA_CONNECTED ("iceConnected"),
	/** Media Disconnected to state. */
	MEDIA_DISCONNECTED ("iceDisconnected");
	
	/** The state. */
	private String state;
	
	/**
	 * Initialize a state.
	 *
	 * @param state the state
	 */
	private KandyMediaState(String state){
		this.state = state;
	}
	
	/**
	 * Gets the state.
	 *
	 * @return the state
	 */
	public final String getState(){return state;}
	
	
	/**
	 * Handle from string.
	 *
	 * @param state the state
	 * @return the kandy media state
	 */
	public static KandyMediaState fromString(String state){
		// Matching is exact and case-sensitive against "iceConnected" and "iceDisconnected". Any
		// other string, including null, returns null.
		for(KandyMediaState kandyState : KandyMediaState.values()){
			if(kandyState.state.equals(state)){
				return kandyState;
			}
		}
		return null;
	}
}
