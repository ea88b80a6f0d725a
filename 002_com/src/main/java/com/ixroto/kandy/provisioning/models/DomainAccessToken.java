/*
 * Holds a domain access token string that is set once in the constructor and only read afterwards.
 */
package com.ixroto.kandy.provisioning.models;

@SuppressWarnings("WeakerAccess")
public final class DomainAccessToken
{
    private String token;

    public DomainAccessToken(String token)
    {
        this.token = token;
    }

    public final String getToken()
    {
        return token;
    }
}
