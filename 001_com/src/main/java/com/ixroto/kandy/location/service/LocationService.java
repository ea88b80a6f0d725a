package com.ixroto.kandy.location.service;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;

/**
 * Interface which defines the location service contract.
 */
public interface LocationService {
    /**
     * Makes a location request.
     * 
     * @param params model from which the location request is built.
     * @param listener response listener.
     */
    public void requestLocation(KandyLocationParams params, KandyResponseListener listener);

    /**
     * Retrieves country info.
     */
    public void getCountryInfo(KandyCountryInfoResponseListener listener);

}
