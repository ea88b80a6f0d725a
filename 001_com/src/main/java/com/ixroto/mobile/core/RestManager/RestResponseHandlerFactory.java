package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * This class provides rest response handlers.
 *
 */
public class RestResponseHandlerFactory {
    /**
     * Holds a handler for a single createRestResponseHandler call.
     */
    private static RestResponseHandler restResponseHandler;
    private static RestResponseHandler tmpRestResponseHandler;

    /**
     * This method returns the handler set by setRestResponseHandler once, or a new handler that does nothing.
     *
     * @return restResponseHandler
     */
    public static RestResponseHandler createRestResponseHandler(String responseBodyName, String TAG) {
        // With nothing stored, a no-op handler is created and also stored. The next call therefore
        // returns that same instance, with its original responseBodyName and TAG, and clears the
        // slot.
        if(restResponseHandler == null){
            restResponseHandler = new RestResponseHandler(responseBodyName, TAG){
                @Override
                public void onFinish(RestResponse restResponse) {
                }

                @Override
                public void onFail(MobileError mobileError) {
                }
            };
            return restResponseHandler;
        }
        else {
            // A stored handler is returned once and the slot is cleared, so the following call
            // creates a new handler.
            tmpRestResponseHandler = restResponseHandler;
            restResponseHandler = null;
            return tmpRestResponseHandler;
        }
    }

    /**
     * The handler set here is returned by the next createRestResponseHandler call only, whatever
     * name and tag that call passes.
     */
    public static void setRestResponseHandler(RestResponseHandler _restResponseHandler){
        restResponseHandler = _restResponseHandler;
    }
}
