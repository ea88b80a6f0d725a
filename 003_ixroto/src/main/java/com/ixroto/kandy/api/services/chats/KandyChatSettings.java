package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;

/**
 * KandyChatSettings contains the application chat settings
 * including user limitations and media download path.
 * {@link IKandyChatService#getSettings() chat settings}.
 * <p>
 *
 * this a sample of chat settings:
 * <pre>
 *	KandyChatSettings chatSettings = chatService.getSettings();
 *	chatSettings.setAutoDownloadMediaConnectionType(ConnectionType.WIFI);
 *	chatSettings.setDownloadMediaPath(new File("C:\\downloadFolder"));
 * </pre>
 * </p>
 */
public class KandyChatSettings {
	/** Default auto download of thumbnail size on chat notification*/
	public static final KandyThumbnailSize DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE = KandyThumbnailSize.MEDIUM;
	
	/**
	 * A folder path relative to external storage, for example "Kandy/media" where the separator is
	 * '/'.
	 */
	private static final String MESSAGE_MEDIA_FOLDER = 
			Kandy.class.getSimpleName() + File.separator + "media";
	
	public static final int MESSAGE_TEXT_MAX_SIZE = 1;
	
	/**
	 * The upper bound accepted by setMediaMaxSize and also the initial value of mediaMaxSize.
	 */
	public static final int MESSAGE_MEDIA_MAX_SIZE = 20;
	
	private int mediaMaxSize = MESSAGE_MEDIA_MAX_SIZE;
	
	private ConnectionType autoDownloadMediaConnectionType = ConnectionType.WIFI;
	
	/**
	 * Resolved through the StorageHelper singleton when each settings instance is constructed;
	 * setDownloadMediaPath can replace it.
	 */
	private File downloadMediaPath = getDefaultDownloadMediaPath();

	private KandyThumbnailSize autoDownloadThumbnailSize;
	/**
	 * create new KandyChatSettings.
	 */
	public KandyChatSettings() {
		autoDownloadThumbnailSize = DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE;
	}
	
	/**
	 * Get the download media path for Kandy message.
	 * 
	 * @return download media path as File.
	 */
	public File getDownloadMediaPath() {
		return downloadMediaPath;
	}

	/**
	 * 	Sets the download media path for Kandy messages.
	 * 
	 * @param downloadMediaPath the download media path to set
	 */
	public void setDownloadMediaPath(File downloadMediaPath) {
		// If path is invalid, throw an IllegalArgumentException
		if(downloadMediaPath.isFile()){
			// Only an existing regular file is rejected. A path that does not exist yet is
			// accepted, and a null argument throws NullPointerException at isFile.
			throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
		}
		
		this.downloadMediaPath = downloadMediaPath;
	}

	/**
	 * Gets the max size limitatiion of the message media.
	 * By default is set to MESSAGE_MEDIA_MAX_SIZE
	 * 
	 * @return the limitatiion of media size in messages
	 */
	public int getMediaMaxSize() {
		return mediaMaxSize;
	}

	/**
	 * Sets the max size limitation of the message media.
	 * By default is set MESSAGE_MEDIA_MAX_SIZE
	 * 
	 * @param mediaMaxSize the limitatiion of media size to set
	 * @throws KandyIllegalArgumentException if max size exceeded
	 */
	public void setMediaMaxSize(int mediaMaxSize) throws KandyIllegalArgumentException {
		// Accepts 0 to 20 inclusive. For example, 20 is stored, while 21 or -1 throws and leaves
		// the previous value in place.
		if((mediaMaxSize >= 0) && (mediaMaxSize <= MESSAGE_MEDIA_MAX_SIZE)) {
			this.mediaMaxSize = mediaMaxSize;
		} else {
			throw new KandyIllegalArgumentException("Media max size exceeded");
		}
	}
	
	/**
	 * Gets the connection which auto download media attacment is allowed.
	 * 
	 * @return the connection which auto download media attacment is allowed
	 */
	public ConnectionType getAudoDownloadMediaConnectionType() {
		return autoDownloadMediaConnectionType;
	}
	
	/**
	 * Sets the connection on which auto download media attacment is allowed.
	 * 
	 * @param autoDownloadMediaOnConnectionType the value of auto download connection typt to set
	 */
	public void setAutoDownloadMediaConnectionType(ConnectionType autoDownloadMediaOnConnectionType) {
		// Stored as given, with no check, so null is kept as well.
		this.autoDownloadMediaConnectionType = autoDownloadMediaOnConnectionType;
	}

	private File getDefaultDownloadMediaPath() {
		
		return StorageHelper.getInstance().getExternalStorageFile(MESSAGE_MEDIA_FOLDER);
	}

	public KandyThumbnailSize getAutoDownloadThumbnailSize() {
		return autoDownloadThumbnailSize;
	}

	/**
	 * Stored without validation; the constructor starts it at MEDIUM.
	 */
	public void setAutoDownloadThumbnailSize(KandyThumbnailSize thumbnailSize){
		autoDownloadThumbnailSize = thumbnailSize;
	}

}
