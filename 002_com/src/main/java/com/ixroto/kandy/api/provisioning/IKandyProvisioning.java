package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * User provisioning information interface.<br>
 *
 */

public interface IKandyProvisioning {

    /**
     * Requests an activation code on the specified msisdn.<br>
     * Upon completion, the KandyResponseListener is invoked.<br>
     *
     * @param validationMethod The user requested method for verification of identity
     * @param msisdn - the MSISDN to send the activation code to.
     * @param smsProviderId - referring provider ID for onboarding provisioning purposes
     * @param listener - KandyResponseListener
     */
    void requestCode(KandyValidationMethoud validationMethod, String msisdn, String smsProviderId, KandyResponseListener listener);

    /**
     * Requests an activation code on the specified msisdn.<br>
     * Upon completion, the KandyResponseListener is invoked.<br>
     *
     * @param validationMethod The user requested method for verification of identity
     * @param msisdn - the MSISDN to send the activation code to.
     * @param smsProviderId - referring provider ID for onboarding provisioning purposes
     * @param locale - locale info
     * @param listener - KandyResponseListener
     */
    void requestCode(KandyValidationMethoud validationMethod, String msisdn, String smsProviderId, String locale, KandyResponseListener listener);

    /**
     * Validates the activation code received by the user.<br>
     * Upon completion, the KandyValidationResponseListener is invoked<br>
     *
     * @param msisdn - MSISDN to activate.
     * @param code - Activation code received by the user.
     * @param password - user preferred password.
     * @param listener - KandyValidationResponseListener
     */
    void validateAndProvision(String msisdn, String code, String password, KandyValidationResponseListener listener);

    /**
     * Request to deactivate (unregister user)
     *
     * @param listener - KandyResponseListener
     */
    void deactivate(KandyResponseListener listener);

    /**
     * Fetches the details of the specified user.<br>
     * Upon completion, the KandyProvsionResponseListener is invoked.
     *
     * @param userId - user ID return by validateAndProvision.
     * @param listener - KandyProvsionResponseListener
     */
    void getUserDetails(String userId, KandyProvsionResponseListener listener);

    /**
     * Fetches the user's domain record.<br>
     * Upon completion, the KandyProvisionInfoResponseListener is invoked.<br>
     *
     * @param domainPrefix The domain prefix.
     * @param userId The user ID
     * @param listener - KandyProvisionInfoResponseListener
     */
    void getUserProvisionInfo(String domainPrefix, String userId, KandyProvisionInfoResponseListener listener);

    /**
     * Fetches the user's provision data.<br>
     * Upon completion, the KandyProvisionDataResponseListener is invoked.<br>
     *
     * @param userId The assigned user ID
     * @param listener - KandyProvisionDataResponseListener
     */
    void getUserProvisionData(KandyRecord userId, KandyProvisionDataResponseListener listener);

    /**
     * Fetches the user's header enhancement provision info.<br>
     * Upon completion, the KandyHeaderEnhancementProvisionInfoResponceListener is invoked.<br>
     *
     * @param listener - KandyHeaderEnhancementProvisionInfoResponceListener
     */
    void getHeaderEnhancementProvisionInfo(KandyHeaderEnhancementProvisionInfoResponceListener listener);
}
