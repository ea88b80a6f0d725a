/*
 * Keeps the listener as its upload-progress type, so getUploadListener callers need no cast.
 * Replies are otherwise handled as in ResponseHandler.
 */
package com.ixroto.kandy.response.handler;

import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

public final class UploadResponseHandler extends ResponseHandler {
    private KandyUploadProgressListener uploadListener = null;

    public UploadResponseHandler(KandyUploadProgressListener listener) {
        super(listener);
        uploadListener = listener;
    }

    public KandyUploadProgressListener getUploadListener() {
        return uploadListener;
    }
}
