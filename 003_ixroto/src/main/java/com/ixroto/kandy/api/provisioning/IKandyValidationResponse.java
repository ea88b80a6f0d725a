package com.ixroto.kandy.api.provisioning;

/**
 * Classes which implement this interface will provide the results of a Validation process.
 */
public interface IKandyValidationResponse {
    /**
     * Return the User ID that was found in the validation process
     *
     * @return The User ID that was found in the validation process
     */
    String getUserId();

    /**
     * Return the User Password that was found in the validation process
     *
     * @return The Password that was found in the validation process
     */
    String getUserPassword();

    /**
     * Return the full User Name that was found in the validation process
     *
     * @return The full User Name that was found in the validation process
     */
    String getUser();

    /**
     * Return the Domain Name of the validated user
     *
     * @return The Domain Name of the validated user
     */
    String getDomainName();
}
