package com.ixroto.kandy.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Singleton that asks the platform LocationManager for a single fine-accuracy fix per request and
 * passes the result to a Kandy listener.
 */
public final class CurrentLocationManager {

	private static CurrentLocationManager instance = null;

	private LocationManager locationManager = null;

	private CurrentLocationManager() {
		// The Kandy application context must already be set when the first getInstance call runs,
		// because the system service is fetched here.
		locationManager = (LocationManager) Kandy.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}


	/**
	 * Gets instance of this manager
	 * @return -This manager object
	 */
	public static CurrentLocationManager getInstance() {
		if (instance == null) {
			instance = new CurrentLocationManager();
		}
		return instance;
	}

	/**
	 * Throws before any request is made when the listener is null; otherwise each call registers
	 * its own one-shot listener.
	 */
	public final void requestCurrentLocation(final KandyCurrentLocationListener listener)
			throws com.ixroto.kandy.api.utils.KandyIllegalArgumentException {
		if (listener == null) {
			throw new com.ixroto.kandy.api.utils.KandyIllegalArgumentException(
					"KandyCurrentLocationListener parameter is null");
		}

		Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		LocationListener locationListener = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
				/**
				 * This callback will be invoked when the provider status
				 * changes. This may occur when outside the supported area,
				 * etc.
				 */
			}

			public void onProviderEnabled(String provider) {
				/**
				 * This callback will be invoked when the provider is enabled by
				 * the user.
				 */
			}

			// Failures reach the caller only through this callback, with code 30000 and the
			// provider name in the message.
			public void onProviderDisabled(String provider) {
				/**
				 * This callback will be invoked when the provider is disabled
				 * by the user or by an active Device Administration policy. If
				 * requestLocationUpdates is called on an already disabled
				 * provider, this method is called immediately.
				 */
				listener.onCurrentLocationFailed(30000,
						"Location provider: " + provider + " disabled.");
			}

			public void onLocationChanged(Location location) {
				/**
				 * This callback will be invoked when new location detected
				 */

				listener.onCurrentLocationReceived(location);

			}

		};

		// Callbacks are posted through the calling thread's Looper, so call this from a thread
		// that has one. At most one location is delivered per request.
		locationManager.requestSingleUpdate(criteria, locationListener, Looper.myLooper());

	}
}
