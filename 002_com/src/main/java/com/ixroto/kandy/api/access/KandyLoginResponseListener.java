/*
 * Abstract callback passed along with a login request; it adds only the success method, and
 * everything else, failure reporting included, comes from KandyBaseResponseListener.
 */
package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener of a login request: success, or failure through onRequestFailed.
 */
public abstract class KandyLoginResponseListener extends KandyBaseResponseListener {

    public abstract void onLoginSucceeded();
}
