/*
 * Exposes location operations as a process-wide singleton that holds no state of its own. Country
 * info and location reports are forwarded to the location module, which is looked up through
 * KandyCore on each call. Current-location requests go instead to the CurrentLocationProvider
 * singleton. Callers can get the object only through getInstance, because the constructor is
 * private.
 */
package com.ixroto.kandy.location2;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.services.location.KandyLocationParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.managers.location.CurrentLocationProvider;

public class LocationService implements IKandyLocationService {

    private static final String TAG = LocationService.class.getSimpleName();

    private static LocationService instance = null;

    private LocationService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }


    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static synchronized LocationService getInstance() {
        // The instance is created lazily under the class lock, so threads that race on the first
        // call still share one instance and the constructor's log line appears once.
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    @Override
    public void getCountryInfo(final KandyCountryInfoResponseListener responseListener) {
        KandyCore.getInstance().getModules().getLocationModule().getCountryInfo(responseListener);
    }

    @Override
    public void reportLocation(final KandyLocationParams reportLocationParams, final KandyResponseListener responseListener) {
        KandyCore.getInstance().getModules().getLocationModule().reportLocation(reportLocationParams, responseListener);
    }

    public void getCurrentLocation(KandyCurrentLocationListener onLocationtListener) throws KandyIllegalArgumentException {
        CurrentLocationProvider.getInstance().getCurrentLocation(onLocationtListener);
    }
}
