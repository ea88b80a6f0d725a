/*
 * Abstract callback passed along with a logout request; it adds only the success method, and
 * failure reporting and any other shared behaviour come from KandyBaseResponseListener.
 */
package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener of a logout request: success, or failure through onRequestFailed.
 */
public abstract class KandyLogoutResponseListener extends KandyBaseResponseListener {

    public abstract void onLogoutSucceeded();
}
