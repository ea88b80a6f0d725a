package com.ixroto.kandy.provisioning.service;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.provisioning.response.DomainAccessResponseListener;

/**
 * Provisioning service interface, used to perform validate user, create/login user.
 * 
 */
public interface ProvisioningService {

    /**
     * Request validation for a user, the result will be returned to the provided listener
     * 
     * @param validationMethod See {@link KandyValidationMethoud}
     * @param userId, the user id
     * @param accessToken, the access token of the user provided
     * @param clientId, the client id
     * @param listener, the listener
     */
    public void requestValidation(KandyValidationMethoud validationMethod, String userId, String accessToken, String clientId, KandyResponseListener listener);

    /**
     * Request domain access
     * 
     * @param listener
     */
    public void requestDomainAccess(KandyResponseListener listener);

    /**
     * Validate user
     * 
     * @param verificationCode The code user supposed to receive from one of the methods
     * @param userId, the user id
     * @param domainAccessToken, the access token of the domain
     * @param responseListener, the listener
     */
    public void validateUser(String verificationCode, String userId, String domainAccessToken, KandyValidationResponseListener responseListener);

    /**
     * Request domain access token, for furthur domain requests.
     * 
     * @param domainId, the domain id
     * @param userId, the user id
     * @param responseListener, the listener
     */
    public void requestDomainAccessToken(String domainId, String userId, DomainAccessResponseListener responseListener);

    /**
     * Provision a user related to the domain we logged in to
     * 
     * @param accessToken, the domain access token retrieved during authentication or by domain
     *            access token request
     * @param responseListener, the listener
     */
    public void provisionUser(String accessToken, KandyProvsionResponseListener responseListener);

    /**
     * Gets provisioning information (configuration parameters) for a specific user.
     * 
     * @param accessToken, the domain access token retrieved during authentication or by domain
     *            access token request
     * @param userId, the user id
     * @param listener, the listener
     */
    public void fetchProvisionInfo(String accessToken, String userId, KandyProvisionInfoResponseListener listener);
}
