package com.ixroto.kandy.location.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;

/**
 * Location service features.
 */
public interface LocationServiceApi {

    /**
     * Request information about current user's country.
     * @param listener {@link com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener} that receives the result
     */
    void requestCountryInfo(KandyCountryInfoResponseListener listener);

    /**
     * Send a request with the given location parameters.
     * @param locationParams {@link com.ixroto.kandy.api.services.location.KandyLocationParams KandyLocationParams} object
     * @param listener {@link KandyResponseListener} that receives the result
     */
    void requestLocation(KandyLocationParams locationParams, KandyResponseListener listener);
}
