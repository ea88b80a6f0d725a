/*
 * File-backed attachment contract that adds size, local data and thumbnail URIs, added and
 * modified times, names, transfer progress and a server-side UUID to the base media item. The
 * server UUID is the only property here that is writable as well as readable.
 */
package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.core.services.chat.model.TransferProgress;

import java.util.UUID;

public interface IKandyFileItem extends IKandyMediaItem
{
    public long getMediaSize();
    
    public Uri getLocalDataUri();    
    
    public Uri getLocalThumbnailUri();
    
    public long getDateAdded();
    
    public long getDateModified();
    
    public String getTitle();
    
    public String getDisplayName();
    
    public TransferProgress getTransferProgress();
    
    /**
     * Get the media file UUID on server
     */
    public UUID getServerUUID();
    
    /**
     * Set the media file UUID on server
     */
    public void setServerUUID(UUID serverUUID);
    
    public String getFileExtension();    
}
