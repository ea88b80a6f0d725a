package com.ixroto.kandy.api.services.location;

import android.location.Location;

/**
 * Notified upon termination of a getCurrentLocation()
 * operation.
 *
 */
public interface KandyCurrentLocationListener {
    /**
     * Called to report the current device position.
     *
     * @param location The current device position.
     */
    public void onCurrentLocationReceived(Location location);

    /**
     * Called to notify that current location is not available
     */
    public void onCurrentLocationFailed(int code, String msg);
}
