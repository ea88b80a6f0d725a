package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.io.File;

/**
 *
 * This interface describes methods used by the mechanism that builds a place on 
 * local storage for downloaded files
 * 
 */
public interface IKandyChatDownloadPathBuilder {

	/**
	 * Build possible download absolute path. This method should be used prior
	 * to download of a file-descendant media item (i.e. image, video and etc)
	 * 
	 * @param sender
	 *            sender record
	 * @param recipient
	 *            recipient record
	 * @param fileItem
	 *            media item
	 * @param isTumnail
	 *            need to download thumbnail or file
	 * @return build path
	 */
	
	public File downloadAbsolutPath(KandyRecord sender, KandyRecord recipient, IKandyFileItem fileItem, boolean isTumnail);

	/**
	 * Build possible upload absolute path. This method should be used prior
	 * to upload of a file-descendant media item (i.e. image, video and etc)
	 * 
	 * @return build path
	 */
	public File uploadAbsolutePath();
}
