package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * {@code IKandyProvisioning} interface declares methods used for provisioning
 */
public interface IKandyProvisioning {

    /**
     * Call to provisioning server in order to provide phone number and user name
     * 
     * @param validationMethod
     *            - KandyValidationMethoud used for provisioning
     * @param countryCode
     *            - country code
     * @param phoneNumber
     *            - the phone number
     * @param provisioningCallbackListener
     *            - callback notifying about provisioning state. The provisioning
     *            URI will be return via the callback
     */
    public void requestCode(KandyValidationMethoud validationMethod, String countryCode,
            String phoneNumber, KandyResponseListener provisioningCallbackListener);
    /**
     * Call to provisioning server with invitation flow in order to provide
     * phone number and user name
     *
     * @param validationMethod
     *            - KandyValidationMethoud used for provisioning
     * @param countryCode
     *            - country code
     * @param phoneNumber
     *            - the phone number
     * @param pinCode
     *            - pin code is for Invitation flow
     * @param provisioningCallbackListener
     *            - callback notifying about provisioning state. The provisioning
     *            URI will be return via the callback
     */
    public void requestCode(KandyValidationMethoud validationMethod, String countryCode,
                            String phoneNumber, String pinCode, KandyResponseListener provisioningCallbackListener);

    /**
     * This method will provide user validation code to the Kandy server.
     * 
     * @param countryCode
     *            - users countryCode
     * @param phoneNumber
     *            - users phoneNumber
     * @param code
     *            - user code
     * @param listener
     *            - callback notifying on validation result
     */
    public void validateAndProvision(String countryCode, String phoneNumber, String code,
            KandyValidationResponseListener listener);
    /**
     * This method will deactivate client.
     * 
     * @param listener
     *            - callback notifying on deactivation result
     */
    public void deactivate(KandyResponseListener listener);
    /**
     *
     *Retrieve user Profile from the missionControl.
     *
     * @param listener - callback notifying on retrieval result
     */
    public void getUserDetails( String userName , KandyProvsionResponseListener listener);

    /**
     * This method gets the provision personal info requires for client side provision.
     *
     * @param countryCode
     *            - users countryCode
     * @param phoneNumber
     *            - user phoneNumber
     * @param listener
     *            - callback notifying on request result.
     */
    public void getUserProvisionInfo( String countryCode,String phoneNumber , KandyProvisionInfoResponseListener listener);
}
