package com.ixroto.kandy.api.services.location;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Receives the result of getCountryInfo. On success one IKandyAreaCode is delivered.
 */
public abstract class KandyCountryInfoResponseListener extends KandyBaseResponseListener {

    /**
     * Called when the request has been successfully performed.
     *
     * @param area
     *            - an object containing location info about the user.
     */
    public abstract void onRequestSuccess(IKandyAreaCode area);
}
