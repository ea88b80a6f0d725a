/*
 * Abstract base that declares LocationService but implements none of its methods.
 */
package com.ixroto.kandy.location;

import com.ixroto.kandy.location.service.LocationService;

public abstract class LocationServiceBase implements LocationService {
}
