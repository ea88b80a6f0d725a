package com.ixroto.kandy.api.services.location;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Exposes methods of the location service.
 *
 */
public interface IKandyLocationService {

    /**
     * A RESTful operation transmitting location parameters to Kandy Cloud.
     *
     * @param params The location parameters.
     * @param kandyResponseListener Notified upon successful or failed termination of RESTful operation.
     */
    public void reportLocation(KandyLocationParams params, KandyResponseListener kandyResponseListener);

    /**
     * A RESTful operation retrieving location info from Kandy Cloud.
     *
     * @param kandyCountryInfoResponseListener
     *            Notified upon successful or failed termination of RESTful operation.
     */
    public void getCountryInfo(KandyCountryInfoResponseListener kandyCountryInfoResponseListener);
    
    /**
     * Provides the location of current position.
     *
     * @param kandyCurrentLocationListener Notified upon successful or failed 
     * termination of the location provisioning operation.
     */
    void getCurrentLocation(KandyCurrentLocationListener kandyCurrentLocationListener) throws KandyIllegalArgumentException;


}
