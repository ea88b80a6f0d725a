package com.ixroto.kandy.api.access;

/**
 * This enumeration represents the Device registration state<br>
 */
public enum KandyRegistrationState
{
    /** Indicates that the device is unregistered.*/
    UNREGISTERED,
    /** Indicates that the device is registered.*/
    REGISTERED;
}
