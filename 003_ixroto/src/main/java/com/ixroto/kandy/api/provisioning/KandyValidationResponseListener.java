package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * The listener interface for receiving responses for Validation request.
 */
public abstract class KandyValidationResponseListener extends KandyBaseResponseListener {
    /**
     * Called when response for Validation request is success to handle it.
     *
     * @param kandyValidationResponse data
     */
    public abstract void onRequestSuccess(IKandyValidationResponse kandyValidationResponse);
}
