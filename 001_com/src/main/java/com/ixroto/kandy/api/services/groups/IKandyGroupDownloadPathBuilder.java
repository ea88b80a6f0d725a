package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;

import java.io.File;

/**
 * An interface defining how a path for a File is generated when files are downloaded.
 */
public interface IKandyGroupDownloadPathBuilder {
    /**
     * Returns the file an item of the group is downloaded to; isThumbnail selects the thumbnail
     * target instead of the full media.
     */
    public File downloadAbsolutPath(KandyGroup group, IKandyFileItem downloadMediaItem, boolean isThumbnail);
}
