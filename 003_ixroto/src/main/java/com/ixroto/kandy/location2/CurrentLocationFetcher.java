/*
 * Requests one fine-accuracy location fix from the platform LocationManager and passes the outcome
 * to the caller's KandyCurrentLocationListener. One lazily created instance holds the
 * LocationManager, which it takes from the application context. Each request builds a new
 * anonymous LocationUpdateListener. A fix is forwarded to onCurrentLocationReceived, and a
 * disabled provider is reported through onCurrentLocationFailed. Status changes and
 * provider-enabled events are ignored.
 */
package com.ixroto.kandy.location2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * This class is responsible for fetching current location
 *
 */
public class CurrentLocationFetcher {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CurrentLocationFetcher instance = null;
    private LocationManager locationManager = null;

    private CurrentLocationFetcher() {
        // The LocationManager is looked up only once, so the application context returned by Kandy
        // must already be available when getInstance is first called.
        locationManager = (LocationManager) Kandy.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static CurrentLocationFetcher getInstance() {
        if (instance == null) {
            instance = new CurrentLocationFetcher();
        }
        return instance;
    }

    /**
     * Initiate single location request
     * @param listener CurrentLocationListener to use for location update notification
     * @throws KandyIllegalArgumentException if listener is null
     */
    public void requestCurrentLocation(final KandyCurrentLocationListener listener) throws KandyIllegalArgumentException {

        // Null is rejected before any request is made, so the platform is never asked for a fix
        // that no one would receive.
        if (listener == null) {
            throw new KandyIllegalArgumentException("KandyCurrentLocationListener parameter is null");
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        LocationUpdateListener singleLocationUpdateListener = new LocationUpdateListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onCurrentLocationReceived(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                // Reports the fixed code 30000 with a message that names the provider, for example
                // "Location provider: gps disabled.".
                listener.onCurrentLocationFailed(30000, "Location provider: " + provider + " disabled.");
            }
        };

        // Callbacks run on the Looper of the thread that calls this method, and this request
        // delivers at most one fix.
        locationManager.requestSingleUpdate(criteria, singleLocationUpdateListener, Looper.myLooper());

    }
}
