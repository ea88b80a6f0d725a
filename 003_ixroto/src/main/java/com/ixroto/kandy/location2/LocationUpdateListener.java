/*
 * Gives the platform LocationListener contract a local type name and adds no methods.
 */
package com.ixroto.kandy.location2;

import android.location.LocationListener;

public interface LocationUpdateListener extends LocationListener {}
