package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * The listener interface for receiving responses for provisioning request.
 */
public abstract class KandyProvsionResponseListener extends KandyBaseResponseListener {
    /**
     * Called when response for provisioning request is success to handle it.
     *
     * @param user the user which received from server.
     */
    public abstract void onRequestSuccess(IKandyUser user);
}
