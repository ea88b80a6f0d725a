package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.chats.IKandyMediaItem;

/**
 * Media item that tells whether it is file based and reports its size.
 *
 */
public interface FileBasedMediaItem extends IKandyMediaItem {

    /**
     * Gets a flag which indicates if media is file based.
     *
     * @return true if media is file based, false otherwise.
     */
    boolean isFileBased();

    /**
     * Gets the size of the media item in bytes.
     * <p>
     * @return the size of the media item.
     */
    long getMediaSize();
}
