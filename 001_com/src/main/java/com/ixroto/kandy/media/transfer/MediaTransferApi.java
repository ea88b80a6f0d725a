/*
 * Declares the media transfer operations: uploading, full downloading, thumbnail downloading and
 * cancelling, each offered for a message and for a file item. Results arrive only through the
 * supplied listeners, since every method returns void.
 */
package com.ixroto.kandy.media.transfer;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * Uploads, downloads and cancels transfers of media items.
 *
 */

public interface MediaTransferApi {
    public void uploadFile(IKandyFileItem fileItem, KandyUploadProgressListener uploadProgressListener);
    public void uploadMessage(IKandyMessage message, KandyUploadProgressListener mUploadProgressListener);

    /**
     * The forceDownload flag lets a caller skip the connection-type download policy that
     * MediaTransferManager checks when the flag is false.
     */
    public void downloadMessage(IKandyMessage message, boolean forceDownload, KandyResponseProgressListener KandyResponseProgressListener);
    public void downloadFile(IKandyFileItem fileItem, boolean forceDownload, KandyResponseProgressListener KandyResponseProgressListener);

    public void downloadMessageThumbnail(IKandyMessage message, KandyThumbnailSize size, KandyResponseProgressListener KandyResponseProgressListener);
    public void downloadFileThumbnail(IKandyFileItem fileItem, KandyThumbnailSize size, KandyResponseProgressListener KandyResponseProgressListener);

    public void cancelMessageTransfer(IKandyMessage message, KandyResponseCancelListener cancelListener);
    public void cancelFileTransfer(IKandyFileItem fileItem, KandyResponseCancelListener cancelListener);

}
