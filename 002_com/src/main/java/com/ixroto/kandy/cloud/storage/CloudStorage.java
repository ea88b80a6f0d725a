package com.ixroto.kandy.cloud.storage;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * Contract for moving chat media between the device and the cloud server. Every operation returns
 * nothing and reports its outcome only through the listener it is given. A listener may be null;
 * the operation still runs but nothing is reported. The cancel methods take a
 * KandyResponseCancelListener. An implementation may register it rather than stop the transfer at
 * once. Messages are handled through their media item, so a message without one is rejected like a
 * null item.
 */
public interface CloudStorage {

    /**
     * request upload kandy media to Cloud Server.
     * @param fileItem - file item that has to upload to server
     * @param listener - listener of progress
     */
    public void uploadFile(IKandyFileItem fileItem, KandyUploadProgressListener listener);

    /**
     * request upload kandy media to Cloud Server.
     * @param message - KandyMessage that has to upload to server
     * @param listener - listener of progress
     */
    public void uploadMessage(IKandyMessage message, KandyUploadProgressListener listener);

    /**
     * request to download file of message from Server.
     * @param message - KandyMessage that includes localFileUri to download file
     * @param override - if true download won't check downloading policy
     *                 otherwise download will check downloading policy
     * @param listener - listener of the download progress
     */
    public void downloadMessage(IKandyMessage message, boolean override, KandyResponseProgressListener listener);

    /**
     * request to download file from Server.
     * @param fileItem - includes localFileUri to download file
     * @param override - if true download won't check downloading policy
     *                 otherwise download will check downloading policy
     * @param listener - listener of the download progress
     */
    public void downloadFile(IKandyFileItem fileItem, boolean override, KandyResponseProgressListener listener);

    /**
     * request to download thumbnail of the file of message from Server.
     * @param message - KandyMessage that has localThumbnailFileUri to download thumbnail
     * @param thumbnailSize - size of thumbnail that application wants to get
     * @param listener - listener of the download progress
     */
    public void downloadMessageThumbnail(IKandyMessage message, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);

    /**
     * request to download thumbnail of the file of message from Server.
     * @param fileItem - fileItem that has localThumbnailFileUri to download thumbnail
     * @param thumbnailSize - size of thumbnail that application wants to get
     * @param listener - listener of the download progress
     */
    public void downloadFileThumbnail(IKandyFileItem fileItem, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);

    /**
     * request to cancel File Transfer of message.
     * @param message - KandyMessage whose file transfer should be cancelled
     */
    public void cancelMessageTransfer(IKandyMessage message, KandyResponseCancelListener listener);

    /**
     * request to cancel File Transfer.
     * @param fileItem - fileItem whose transfer should be cancelled
     */
    public void  cancelFileTransfer(IKandyFileItem fileItem, KandyResponseCancelListener listener);

}
