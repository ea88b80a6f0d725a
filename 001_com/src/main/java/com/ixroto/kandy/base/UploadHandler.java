/*
 * Upload response handler that also keeps the listener typed as KandyUploadProgressListener, so
 * callers can fetch it through getListener without a cast. Success reporting is inherited from
 * SimpleResponseHandler.
 */
package com.ixroto.kandy.base;

import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

public class UploadHandler extends SimpleResponseHandler {
    private KandyUploadProgressListener uploadListener;

    public UploadHandler(KandyUploadProgressListener listener) {
        super(listener);
        uploadListener = listener;
    }


    public KandyUploadProgressListener getListener() {
        return uploadListener;

    }
}
