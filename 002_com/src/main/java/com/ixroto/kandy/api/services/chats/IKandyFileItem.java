package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.chat.transfer.TransferProgress;

import java.util.UUID;

/**
 * Media item backed by a local file. The local data and thumbnail URIs point at the device copy.
 * The server UUID is a separate identifier with its own setter, so it can be assigned after the
 * item already exists.
 */
public interface IKandyFileItem extends IKandyMediaItem {
    /**
     * <p>Returns file size.</p>
     * @return file size
     */
    public long getMediaSize();

    /**
     * <p>Returns content uri of the file.</p>
     * @return file uri
     */
    public Uri getLocalDataUri();

    /**
     * <p>Returns content uri of the file thumbnail.</p>
     * @return thumbnail uri
     */
    public Uri getLocalThumbnailUri();

    /**
     * <p>Returns file added date</p>
     * @return added date
     */
    public long getDateAdded();

    /**
     * <p>Returns file modified date</p>
     * @return modified date
     */
    public long getDateModified();

    /**
     * Returns file title.
     * @return file title
     */
    public String getTitle();

    /**
     * <p>Returns file name includes extension.</p>
     * @return file name
     */
    public String getDisplayName();

    /**
     * <p>Returns transfer progress for the file.</p>
     * @return transfer progress
     */
    public TransferProgress getTransferProgress();
    
    /**
     * <p>Returns server uuid.</p>
     * @return server uuid
     */
    public UUID getServerUUID();
    
    /**
     * <p>Sets server uuid.</p>
     * @param uuid uuid
     */
    public void setServerUUID(UUID uuid);

    /**
     * <p>Returns file extension</p>
     * @return extension
     */
    public String getFileExtension();
}
