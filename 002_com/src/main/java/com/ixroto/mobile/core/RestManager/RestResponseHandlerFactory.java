/*
 * Supplies RestResponseHandler instances with the same one-shot preset pattern as
 * RestRequestFactory: a handler set through setRestResponseHandler is returned by the next create
 * call and then cleared. Without a preset, create returns a handler whose onFinish and onFail do
 * nothing, so the parse result is discarded.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.MobileError;

public class RestResponseHandlerFactory {
    private static RestResponseHandler restResponseHandler;
    private static RestResponseHandler tmpRestResponseHandler;

    /**
     * A preset handler keeps its own responseBodyName and TAG; the arguments here apply only to
     * the newly built no-op handler.
     */
    public static RestResponseHandler createRestResponseHandler(String responseBodyName, String TAG) {
        if (restResponseHandler == null) {
            restResponseHandler = new RestResponseHandler(responseBodyName, TAG) {
                @Override
                public void onFinish(RestResponse restResponse) {
                }

                @Override
                public void onFail(MobileError error) {
                }
            };
        }
        tmpRestResponseHandler = restResponseHandler;
        restResponseHandler = null;
        return tmpRestResponseHandler;
    }

    public static void setRestResponseHandler(RestResponseHandler restResponseHandler) {
        RestResponseHandlerFactory.restResponseHandler = restResponseHandler;
    }
}
