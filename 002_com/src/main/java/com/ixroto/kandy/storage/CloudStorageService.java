/*
 * Gives the app one lazily created cloud storage object that hands file uploads, downloads,
 * thumbnail downloads and transfer cancellation to the storage module, fetched from KandyCore on
 * each call. cancelMediaTransfer takes the file item itself rather than a transfer handle.
 * Progress or completion reaches the caller only through the listeners passed in.
 */
package com.ixroto.kandy.storage;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Singleton implementation of {@link IKandyCloudStorageService} that forwards its calls
 * to the core cloud storage module.
 */
public final class CloudStorageService implements IKandyCloudStorageService
{
    private static CloudStorageService instance = null;

    private CloudStorageService()
    {
        KandyLog.d("KandyCloudStorageService", "initialize KandyCloudStorageService");
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized CloudStorageService getInstance()
    {
        if (instance == null)
        {
            instance = new CloudStorageService();
        }
        return instance;
    }

    @Override
    public final void uploadMedia(IKandyFileItem fileItem, KandyUploadProgressListener uploadProgressListener)
    {
        // Upload progress uses KandyUploadProgressListener, a different listener type from the one
        // the downloads use.
        KandyCore.getInstance().getModules().getCloudStorageModule().uploadFile(fileItem,uploadProgressListener);
    }

    @Override
    public final void downloadMedia(IKandyFileItem fileItem, KandyResponseProgressListener responseProgressListener)
    {
        // Always passes true for the module's boolean argument, so callers of downloadMedia cannot
        // choose false.
        KandyCore.getInstance().getModules().getCloudStorageModule().downloadFile(fileItem, true, responseProgressListener);
    }

    @Override
    public final void downloadMediaThumbnail(IKandyFileItem fileItem, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener responseProgressListener)
    {
        // The requested KandyThumbnailSize is passed through unchanged.
        KandyCore.getInstance().getModules().getCloudStorageModule().downloadFileThumbnail(fileItem, thumbnailSize, responseProgressListener);
    }

    @Override
    public final void cancelMediaTransfer(IKandyFileItem fileItem, KandyResponseCancelListener responseCancelListener)
    {
        KandyCore.getInstance().getModules().getCloudStorageModule().cancelFileTransfer(fileItem,responseCancelListener);
    }
}
