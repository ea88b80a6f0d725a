/*
 * Exposes location operations as a lazily created singleton that does no work itself. Country
 * lookup and location reporting go to the location module reached through the KandyCore singleton,
 * while the current-location request goes to the separate CurrentLocationFetcher singleton. No
 * state is kept beyond the single instance, so the methods may be called in any order.
 */
package com.ixroto.kandy.location3;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.location2.CurrentLocationFetcher;

public class LocationService implements IKandyLocationService {

    private static final String logTag = LocationService.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static LocationService instance = null;

    private LocationService() {
        KandyLog.d(logTag, "initialize " + logTag);
    }

    /**
     * Synchronized on the class so two threads racing on the first call cannot each construct an
     * instance.
     */
    public synchronized static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    @Override
    public void getCountryInfo(KandyCountryInfoResponseListener callback) {
        KandyCore.getInstance().getModules().getLocationModule().getCountryInfo(callback);
    }

    @Override
    public void reportLocation(KandyLocationParams location, KandyResponseListener callback) {
        KandyCore.getInstance().getModules().getLocationModule().requestLocation(location, callback);
    }

    @Override
    public void getCurrentLocation(KandyCurrentLocationListener callback) throws KandyIllegalArgumentException {
        CurrentLocationFetcher.getInstance().requestCurrentLocation(callback);
    }

}
