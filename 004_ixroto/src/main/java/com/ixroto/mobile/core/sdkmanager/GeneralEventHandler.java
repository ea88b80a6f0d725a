package com.ixroto.mobile.core.sdkmanager;

/**
 * Marker interface for event handlers.
 */
public interface GeneralEventHandler {

}
