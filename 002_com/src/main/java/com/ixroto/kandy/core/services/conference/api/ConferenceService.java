package com.ixroto.kandy.core.services.conference.api;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;

/**
 * Location module: country info of the current network and reporting the device location.
 */
public interface ConferenceService {

    void getCountryCode(KandyCountryInfoResponseListener listener);

    void reportLocation(KandyLocationParams params, KandyResponseListener listener);
}
