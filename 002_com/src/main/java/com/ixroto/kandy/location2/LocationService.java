/*
 * Gives the app one shared location service object, created lazily by getInstance, that holds no
 * state beyond that instance. Country info and location reports go to the location module looked
 * up through KandyCore on each call. Current location requests go to CurrentLocationManager
 * instead. Every result comes back through the caller's listener.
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
import com.ixroto.kandy.location.CurrentLocationManager;

/**
 * Singleton implementation of {@link IKandyLocationService} that forwards its calls
 * to the core location module and the current location manager.
 */
public final class LocationService implements IKandyLocationService
{
    /**
     * Only getInstance assigns this, so once it is created the same object is returned for the
     * rest of the process.
     */
    private static LocationService instance = null;

    private LocationService()
    {
        KandyLog.d("KandyLocationService", "initialize KandyLocationService");
    }

    /**
     * Synchronized on the class so the null check and the creation happen atomically, and two
     * threads cannot each build an instance.
     */
    public static synchronized LocationService getInstance()
    {
        if (instance == null)
        {
            instance = new LocationService();
        }
        return instance;
    }

    @Override
    public final void getCountryInfo(KandyCountryInfoResponseListener countryInfoResponseListener)
    {
        KandyCore.getInstance().getModules().getLocationModule().getCountryInfo(countryInfoResponseListener);
    }

    @Override
    public final void reportLocation(KandyLocationParams params, KandyResponseListener responseListener)
    {
        KandyCore.getInstance().getModules().getLocationModule().requestLocation(params, responseListener);
    }

    @Override
    public final void getCurrentLocation(KandyCurrentLocationListener kandyCurrentLocationListener) throws KandyIllegalArgumentException
    {
        // Declares KandyIllegalArgumentException, so callers must handle it; this method adds no
        // argument checks of its own before delegating.
        CurrentLocationManager.getInstance().requestCurrentLocation(kandyCurrentLocationListener);
    }
}
