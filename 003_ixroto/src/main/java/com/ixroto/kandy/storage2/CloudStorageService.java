/*
 * Exposes cloud media transfer as a lazily created singleton. Upload, full download, thumbnail
 * download and cancellation of a file item are each forwarded to the cloud storage module of
 * KandyCore. Every method returns nothing, so progress and completion are reported only through
 * the listener the caller passes in. Cancellation takes the same file item that was used to start
 * the transfer.
 */
package com.ixroto.kandy.storage2;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Cloud Storage Service
 */
public class CloudStorageService implements IKandyCloudStorageService {

    private static final String logTag = CloudStorageService.class.getSimpleName();
    private static CloudStorageService instance = null;

    private CloudStorageService() {
        KandyLog.d(logTag, "initialize " + logTag);
    }

    /**
     * Synchronized so simultaneous first calls cannot create two instances.
     */
    public synchronized static CloudStorageService getInstance() {
        if (instance == null) {
            instance = new CloudStorageService();
        }
        return instance;
    }

    @Override
    public void uploadMedia(IKandyFileItem attachment, KandyUploadProgressListener callback) {
        // Each transfer method resolves the cloud storage manager per call rather than caching it,
        // so it follows the current KandyCore modules.
        KandyCore.getInstance().getModules().getCloudStorageModule().uploadFile(attachment, callback);
    }

    @Override
    public void downloadMedia(IKandyFileItem attachment, KandyResponseProgressListener callback){
        // Passes a fixed true flag as the second argument of downloadFile, so callers of
        // downloadMedia cannot choose it.
        KandyCore.getInstance().getModules().getCloudStorageModule().downloadFile(attachment, true, callback);
    }

    @Override
    public void downloadMediaThumbnail(IKandyFileItem attachment, KandyThumbnailSize size, KandyResponseProgressListener callback) {
        // Uses the separate thumbnail call with the caller's size instead of downloadFile, so no
        // flag applies here.
        KandyCore.getInstance().getModules().getCloudStorageModule().downloadFileThumbnail(attachment, size, callback);
    }

    @Override
    public void cancelMediaTransfer(IKandyFileItem attachment, KandyResponseCancelListener callback) {
        KandyCore.getInstance().getModules().getCloudStorageModule().cancelFileTransfer(attachment, callback);
    }
}
