package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.util.ChatDownloadPathBuilder;
import com.ixroto.kandy.storage.FileStore;

import java.io.File;

/**
 * Class used for chat settings
 * 
 */
public class KandyChatSettings {

	public static final int MESSAGE_MEDIA_MAX_SIZE = 20;
	public static final KandyThumbnailSize DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE = KandyThumbnailSize.MEDIUM;
	public static final int MESSAGE_TEXT_MAX_SIZE = 1;

	/**
	 * Resolves to "Kandy" + separator + "media", for example Kandy/media, and is passed to
	 * FileStore as a folder name.
	 */
	private final static String MESSAGE_MEDIA_FOLDER = Kandy.class
			.getSimpleName() + File.separator + "media";

	/**
	 * downloadPathBuilder provides possible local-storage absolute path for
	 * downloaded file that is later used by Kandy SDK
	 */
	private IKandyChatDownloadPathBuilder downloadMediaPathBuilder = new ChatDownloadPathBuilder(
			getDefaultDownloadMediaPath());
	/**
	 * This field exists only for the deprecated getter and setter. Each field calls
	 * getDefaultDownloadMediaPath on its own.
	 */
	private File downloadMediaPath = getDefaultDownloadMediaPath();
	private int mediaMaxSize = MESSAGE_MEDIA_MAX_SIZE;

	/**
	 * default thumbnail size to autodownload
	 */
	private KandyThumbnailSize autoDownloadThumbnailSize = DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE;

	/**
	 * @return the downloadMediaPathBuilder. The provided Object should be used
	 *         as only entry point for building absolute path for future
	 *         download.
	 */
	public IKandyChatDownloadPathBuilder getDownloadMediaPathBuilder() {
		return downloadMediaPathBuilder;
	}


	/**
	 * @deprecated use getDownloadMediaPathBuilder() instead
     * @return System local storage path for writing files, by default the
	 *         Kandy media folder
	 */
	@Deprecated
	public File getDownloadMediaPath() {
		return downloadMediaPath;
	}

	/**
	 * Set the builder of local storage paths where downloaded files should be stored
	 * 
	 * @param downloadMediaPath
	 *            path builder, must not be null
	 */
	public void setDownloadMediaPath(IKandyChatDownloadPathBuilder
			downloadMediaPath) {
		// Only null is rejected; the builder is not checked against the file system.
		// downloadMediaPath is left as it was, so the deprecated getter keeps returning the old
		// folder.
		if (downloadMediaPath == null) {
			throw new IllegalArgumentException(
					"Invalid path, may be path to file and not to direcotory");
		}

		this.downloadMediaPathBuilder = downloadMediaPath;
	}

	/**
	 * @deprecated use setDownloadMediaPath(IKandyChatDownloadPathBuilder) instead
	 * @param downloadMediaPath
     * 		local storage path, with name of a folder, not the path with
	 *         file name, do not include file name
	 */
	@Deprecated
	public void setDownloadMediaPath(File downloadMediaPath) {
		// Only an existing regular file is rejected, so a folder that does not exist yet passes.
		if (downloadMediaPath.isFile()) {
			throw new IllegalArgumentException(
					"Invalid path, may be path to file and not to direcotory");
		}
			
		// Both fields are set together so that the deprecated getter and the builder point at the
		// same folder.
		this.downloadMediaPath = downloadMediaPath;
		this.downloadMediaPathBuilder = new ChatDownloadPathBuilder(downloadMediaPath);
	}

	/**
     *
	 * @return max supported size for media, @see MESSAGE_MEDIA_MAX_SIZE
	 */
	public int getMediaMaxSize() {
		return mediaMaxSize;
	}

	/**
	 * Set media max size, must be between 0 and @see MESSAGE_MEDIA_MAX_SIZE
	 * 
	 * @param mediaMaxSize
     *
	 * @throws KandyIllegalArgumentException
	 */
    public void setMediaMaxSize(final int mediaMaxSize)
			throws KandyIllegalArgumentException {
		// The range is inclusive: 0 and 20 are accepted, while -1 and 21 throw and leave the
		// previous value in place.
		if (mediaMaxSize < 0
				|| mediaMaxSize > MESSAGE_MEDIA_MAX_SIZE) {
            throw new KandyIllegalArgumentException("Media max size exceeded");
		}
		this.mediaMaxSize = mediaMaxSize;
	}


	/**
	 * Defaults to WIFI. The setter stores any value as given, including null.
	 */
	private ConnectionType autoDownloadMediaConnectionType = ConnectionType.WIFI;

	/**
	 * @return Defines media download policy for incoming message with media
	 *         attached. Default value is {@link ConnectionType#WIFI WIFI}.
	 */
	public ConnectionType getAudoDownloadMediaConnectionType() {
		return autoDownloadMediaConnectionType;
	}

	/**
	 * Sets media download policy for incoming message with media attached.
	 * 
	 * @param autoDownloadMediaOnConnectionType
	 *            An enum {@link ConnectionType ConnectionType} specifying at
	 *            what type of connection media should be downloaded, Default
	 *            value is {@link ConnectionType#WIFI WIFI}.
	 */
	public void setAutoDownloadMediaConnectionType(
			ConnectionType autoDownloadMediaOnConnectionType) {
		this.autoDownloadMediaConnectionType = autoDownloadMediaOnConnectionType;
	}

	/**
	 * 
	 * @return the default download media folder.
	 */
	private File getDefaultDownloadMediaPath() {
		return FileStore.getInstance().getDirectory(MESSAGE_MEDIA_FOLDER);
	}

	/**
	 * @return the defalt thumbnail size to autodownload.
	 */
	public KandyThumbnailSize getAutoDownloadThumbnailSize() {
		return autoDownloadThumbnailSize;
	}

	/**
	 * Set default thumbnail size that allowed to be downloaded.
	 * 
	 * @param thumbnailSize
	 */
	public void setAutoDownloadThumbnailSize(KandyThumbnailSize thumbnailSize) {
		this.autoDownloadThumbnailSize = thumbnailSize;
	}
}
