/*
 * Carries the result of a successful validation to the listener. ValidationResponseHandler fills
 * it through the setters, and part of it is exposed through the IKandyValidationResponse getters.
 */
package com.ixroto.kandy.provisioning.models;

import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;

public final class ValidationResponse implements IKandyValidationResponse
{
    private String deviceId;
    private String accessToken;
    private String fullUserId;
    private String user;
    private String password;
    private String domainName;

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setFullUserId(String fullUserId)
    {
        this.fullUserId = fullUserId;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    /**
     * Returns the full user id, whereas getUser returns the separate user value.
     */
    @Override
    public String getUserId() {
        return fullUserId;
    }

    @Override
    public String getUserPassword() {
        return password;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getDomainName() {
        return domainName;
    }

}
