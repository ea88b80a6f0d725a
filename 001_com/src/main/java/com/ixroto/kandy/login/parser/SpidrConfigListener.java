/*
 * Callback that SpidrConfigParser invokes with the provisioning parameters it assembled from a
 * server response.
 */
package com.ixroto.kandy.login.parser;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.services.login.model.ProvisioningParams;

public abstract class SpidrConfigListener extends KandyBaseResponseListener {
    public abstract void onSpidrConfigParsed(ProvisioningParams spidrConfigurationKeys);
}
