package com.ixroto.kandy.api.services.calls;

/**
 * Interface for responses on call
 */
public interface KandyCallResponseListener {
    /**
     * Called upon success response on user-call.
     *
     * @param call - call on which the request succeeded
     */
    public void onRequestSucceeded(IKandyCall call);

    /**
     * Called upon failure response on user-call.
     *
     * @param call  - call on which the request failed
     * @param errorCode the error code
     * @param errorMessage the error message
     */
    public void onRequestFailed(IKandyCall call, int errorCode, String errorMessage);
}
