package com.ixroto.kandy.api.storage;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * Moves chat file items to and from the server. Uploads report through
 * KandyUploadProgressListener, while downloads and thumbnails report through
 * KandyResponseProgressListener. A transfer is cancelled by passing the same IKandyFileItem to
 * cancelMediaTransfer.
 */
public interface IKandyCloudStorageService {

    /**
     * A RESTful operation transmitting attachments to the server.
     *
     * @param uploadData 
     * 		The file item to be uploaded to the server.
     * @param listener 
     * 		Notified progress about transmission of attachments to the server.
     */
    public void uploadMedia(IKandyFileItem uploadData, KandyUploadProgressListener listener);

    /**
     * A RESTful operation passing downloaded attachment data back to the client.
     *
     * @param downloadData Attachment data returned when the request is complete
     * @param listener 
     * 		  Passes progress events and status notifications
     * 		  on completion.
     * 
     */
    public void downloadMedia(IKandyFileItem downloadData, KandyResponseProgressListener listener);

    /**
     * A RESTful operation passing a downloaded attachment thumbnail back to the client.
     *
     * @param downloadData Attachment data returned when the request is complete
     * @param thumbnailSize
     * 		  Thumbnail size.
     * @param listener 
     * 		  Passes progress events and status notifications
     * 		  on completion.
     */
    public void downloadMediaThumbnail(IKandyFileItem downloadData, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);
    
    /**
     * @param mediaItem {@link IKandyFileItem} whose transfer is to be cancelled
     * @param cancelListener Operation result listener
     */
    public void cancelMediaTransfer(IKandyFileItem mediaItem, KandyResponseCancelListener cancelListener);
}
