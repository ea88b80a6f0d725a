package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Only the success callback is declared here. Everything else comes from
 * KandyBaseResponseListener.
 */
public abstract class KandyHeaderEnhancementProvisionInfoResponceListener  extends KandyBaseResponseListener {

    /**
     * This callback is invoked when a 'request' is succeeded.<br>
     *
     * @param onboardingParams IKandyHeaderEnhancementProvisionInfo object
     */
    abstract public void onRequestSucceded(IKandyHeaderEnhancementProvisionInfo onboardingParams);

}
