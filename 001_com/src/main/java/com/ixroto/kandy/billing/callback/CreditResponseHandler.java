package com.ixroto.kandy.billing.callback;

import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;

/**
 * Interface to trigger the {@link com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener} success callback
 *
 * @hide
 */
public interface CreditResponseHandler {
    /**
     * trigger the success callback
     *
     * @param responseListener response listener of the request
     */
    void deliverCredit(KandyUserCreditResponseListener responseListener);
}
