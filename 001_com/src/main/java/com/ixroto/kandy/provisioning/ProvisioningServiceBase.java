package com.ixroto.kandy.provisioning;

import com.ixroto.kandy.provisioning.service.ProvisioningService;

/**
 * Abstract base class for provisioning services.
 */
public abstract class ProvisioningServiceBase implements ProvisioningService {

}
