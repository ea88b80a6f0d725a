package com.ixroto.kandy.location;

import com.ixroto.kandy.location.api.LocationServiceApi;

/**
 * Base class for location service implementations.
 */
public abstract class LocationServiceBase implements LocationServiceApi {
}
