package com.ixroto.kandy.api.access;

/**
 * This enumeration represents the Session connection state<br>
 */
public enum KandyConnectionState
{
    /** Indicates that the session is disconnected.*/
    DISCONNECTED,
    /** Indicates that the session is connected.*/
    CONNECTED;
}
