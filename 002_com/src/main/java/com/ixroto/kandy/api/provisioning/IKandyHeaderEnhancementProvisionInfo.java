package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Onboarding parameters delivered by getHeaderEnhancementProvisionInfo.
 */
public interface IKandyHeaderEnhancementProvisionInfo {
    /**
     * Get user msisdn
     *
     * @return User msisdn
     */
    String getMSISDN();

    /**
     * Get Ip2Pstn flag
     *
     * @return Is Ip2pstn allowed
     */
    boolean isIp2PstnEnabled();

    /**
     * Get Ip2Ip flag
     *
     * @return Is Ip2Ip allowed
     */
    boolean isIp2IpEnabled();

    /**
     * Get User Access Token
     *
     * @return User Access Token
     */
    String getUserAccessToken();

    /**
     * The user ID comes as a KandyRecord, not as a string.
     */
    KandyRecord getUserId();

    /**
     * Get Operator
     *
     * @return Operator name
     */
    public String getOperator();

    /**
     * Is Otp Required for this user to msisdn verification
     *
     * @return Is Otp Required for this user to msisdn verification
     */
    public boolean isOtpRequired();
}
