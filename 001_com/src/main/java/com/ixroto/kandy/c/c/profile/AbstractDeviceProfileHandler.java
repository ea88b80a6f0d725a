package com.ixroto.kandy.c.c.profile;

import com.ixroto.kandy.c.c.profile.api.DeviceProfileApi;

/**
 * Base class for {@link DeviceProfileApi} implementations.
 */
public abstract class AbstractDeviceProfileHandler implements DeviceProfileApi {

}
