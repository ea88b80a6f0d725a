package com.ixroto.mobile.api.services.call;

/**
 * Interface for the call created by joining two established calls.
 */
public interface JoinCallInterface extends CallInterface
{
}
