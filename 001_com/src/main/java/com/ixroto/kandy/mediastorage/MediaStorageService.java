/*
 * Implements the cloud storage API as a lazily created singleton over the storage module. Each
 * upload, download, thumbnail and cancel call passes its arguments straight to the storage module,
 * fetched from KandyCore at call time. Results and progress reach the caller only through the
 * listener it supplies. The class keeps no transfer state, and cancelMediaTransfer identifies the
 * transfer only by the file item it is given.
 */
package com.ixroto.kandy.mediastorage;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class MediaStorageService implements IKandyCloudStorageService {

    private static final String TAG = MediaStorageService.class.getSimpleName();

    private static MediaStorageService instance = null;

    private MediaStorageService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static synchronized MediaStorageService getInstance() {
        // This runs under the class lock: the first call builds the instance, and later calls
        // return that same object unchanged.
        if (instance == null) {
            instance = new MediaStorageService();
        }
        return instance;
    }


    @Override
    public void uploadMedia(final IKandyFileItem fileItem, final KandyUploadProgressListener uploadProgressListener) {
        KandyCore.getInstance().getModules().getStorageModule().uploadFile(fileItem, uploadProgressListener);

    }

    @Override
    public void downloadMedia(IKandyFileItem fileItem, KandyResponseProgressListener responseProgressListener) {
        // The second argument is always true here, so callers of downloadMedia cannot choose its
        // value.
        KandyCore.getInstance().getModules().getStorageModule().downloadFile(fileItem, true, responseProgressListener);
    }

    @Override
    public void downloadMediaThumbnail(IKandyFileItem fileItem, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener responseProgressListener) {
        KandyCore.getInstance().getModules().getStorageModule().downloadFileThumbnail(fileItem, thumbnailSize, responseProgressListener);
    }

    @Override
    public void cancelMediaTransfer(IKandyFileItem fileItem, KandyResponseCancelListener responseCancelListener) {
        KandyCore.getInstance().getModules().getStorageModule().cancelFileTransfer(fileItem, responseCancelListener);
    }
}
