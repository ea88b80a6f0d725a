package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.chat.util.TransferProgress;

import java.util.UUID;

/**
 * Interface, describes all methods that should be supported by file version of media item
 * 
 */
public interface IKandyFileItem extends IKandyMediaItem{
	/**
	 * Return size of media item, i.e. size of image in byte
	 * @return size in bytes
	 */
	public long getMediaSize();


	/**
	 * Uri with path to media item
	 * @return uri pointed to local image path
	 */
	public Uri getLocalDataUri();
	
	/**
	 * Uri with path to local thumnail image
	 * @return uri with thumbnail
	 */
	public Uri getLocalThumbnailUri();
	
	/**
	 * Returns date that media item was added
	 * @return time in ms
	 */
	public long getDateAdded();

	/**
	 * Returns date that media item was modified
	 * @return time in ms
	 */
	public long getDateModified();

	/**
	 * Return title of media item
	 * @return title
	 */
	public String getTitle();

	/**
	 * Return display name of media item
	 * @return display name
	 */
	public String getDisplayName();



	/**
	 * Information about transferring media item to or from server
	 * @return information about transfer progress
	 */
	public TransferProgress getTransferProgress();

	/**
	 * Gets the UUID that is assigned by server to the media file.
	 * @return server UUID of media file
	 */
	public UUID getServerUUID();
	
	/**
	 * Sets the UUID that is assigned by server to the media file.
	 * 
	 * @param uuid
	 *            UUID of media file.
	 */
	public void setServerUUID(UUID uuid);

	/**
	 * File extension of this media item. IKandyChatDownloadPathBuilder.downloadAbsolutPath
	 * receives the whole item, so a builder can use this alongside getMimeType when it names the
	 * local file.
	 */
	public String getFileExtension();
}
