package com.ixroto.kandy.api.services.common;

/**
 * Describe current network connection type
 */
public enum ConnectionType {

	/**No connection, connection not initialized. */
	NONE(-1),	
	
	/**Connection established over mobile network */
	MOBILE(0),
	
	/** Connection established over wifi network */
	WIFI(1),
	
	/**
	 * Covers both WIFI and MOBILE
	 */
	ALL(0xf);
	
	/**internal int value of the connection type, to be used by internal functionality */
	private int value;
	
	private ConnectionType(int value) {
		this.value = value;
	}
	
	/**@return the internal int value of the connection type */
	public int getValue() {
		return value;
	}
	
	/**
	 * @return the {@link ConnectionType} corresponding to the int value
	 */
	public static ConnectionType fromValue(int value) {
		// Any value other than 0, 1 or 0xf (15) falls through to NONE, so -1 and unknown values
		// both map to NONE. Bad input is never rejected.
		if (value == MOBILE.getValue()) {
			return MOBILE; 
		} else if (value == WIFI.getValue()){
			return WIFI;
		} else if (value == ALL.getValue()) {
			return ALL;
		} else {
			return NONE;
		}
	}
}
