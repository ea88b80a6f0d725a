package com.ixroto.kandy.api.services.billing;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for responses on user-credit request
 */
public abstract class KandyUserCreditResponseListener extends KandyBaseResponseListener {

    /**
     * Called upon success response on user-credit.
     */
    public abstract void onRequestSuccess(IKandyCredit credit);

}
