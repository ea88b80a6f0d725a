package com.ixroto.kandy.api.access;

/**
 * This enumeration class holds constants presenting the current Kandy Server connection state
 */
public enum KandyConnectionState {
	/**
	 * The client is disconnected.
	 */
	DISCONNECTED,
	/**
	 * The client is connected.
	 */
	CONNECTED,
	/**
	 * The client is disconnecting
	 */
	 DISCONNECTING,
    /**
     * The client is connecting
     */
    CONNECTING,
    /**
     * The login operation has failed
     */
    FAILED,
    /**
     * The state is not known
     */
    UNKNOWN
}
