package com.ixroto.kandy.api.services.billing;

/**
 * Billing service that gives access to the user's credit and billing data.
 */
public interface IKandyBillingService {
    /**
     * The result arrives later through the listener's onRequestSuccess, as an IKandyCredit.
     */
    void getUserCredit(KandyUserCreditResponseListener kandyUserCreditResponseListener);
}
