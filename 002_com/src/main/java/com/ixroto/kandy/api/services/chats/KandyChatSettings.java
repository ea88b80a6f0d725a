package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.transfer.ChatDownloadPathBuilder;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;

/**
 * <p>Chat service settings</p>
 */
public class KandyChatSettings {
    /**
     * Default for mediaMaxSize and also the upper bound enforced by setMediaMaxSize.
     */
    public static final int MESSAGE_MEDIA_MAX_SIZE = 20 ;
    // Default media files cache directory name
    private static final String MESSAGE_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator + "media";
    public static final int MESSAGE_TEXT_MAX_SIZE = 1;
    public static final KandyThumbnailSize DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE = KandyThumbnailSize.MEDIUM;
    
    private IKandyChatDownloadPathBuilder downloadMediaPathBuilder;
    private File downloadMediaPath;
    private int mediaMaxSize;
    private ConnectionType autoDownloadMediaConnectionType;
    private KandyThumbnailSize autoDownloadThumbnailSize;
    private boolean smsInviteEnabled;    
    


	/**
     * <p>Class constructor</p>
     */
    public KandyChatSettings() {
        // Build cached media path builder
        File downloadMediaCachePath = getDefaultDownloadMediaPath();
        // If the default cache directory cannot be obtained, the builder and path stay null until
        // setDownloadMediaPath is called.
        if (downloadMediaCachePath != null) {
            downloadMediaPathBuilder = new ChatDownloadPathBuilder(downloadMediaCachePath);
            downloadMediaPath = downloadMediaCachePath;
        }

        // Set default media max size
        mediaMaxSize = MESSAGE_MEDIA_MAX_SIZE;
        // Defaults are auto-download limited to Wi-Fi and MEDIUM thumbnails. SMS invite stays
        // disabled through the field default of false.
        autoDownloadMediaConnectionType = ConnectionType.WIFI;
        autoDownloadThumbnailSize = DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE;
    }

    /**
     * <p>Gets media path builder interface object</p>
     * @return KandyChatDownloadPathBuilder
     */
    public IKandyChatDownloadPathBuilder getDownloadMediaPathBuilder() {
        return downloadMediaPathBuilder;
    }
    
    /**
     * <p>Gets media download path</p>
     * @return media download path
     */
    public File getDownloadMediaPath() {
        return downloadMediaPath;
    }

    /**
     * <p>Sets media path.</p>
     * @param downloadPathBuilder Download path builder interface object
     * @exception IllegalArgumentException
     */
    public void setDownloadMediaPath(IKandyChatDownloadPathBuilder downloadPathBuilder) {
        // Only the builder changes here. getDownloadMediaPath keeps returning the previous
        // directory.
        if (downloadPathBuilder == null) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        downloadMediaPathBuilder = downloadPathBuilder;
    }
    
    /**
     * <p>Sets media path.</p>
     * @param downloadMediaFilePath media file path
     * @exception IllegalArgumentException
     */
    public void setDownloadMediaPath(File downloadMediaFilePath) {
        // An existing file is rejected. A path that does not exist yet passes, since isFile is
        // false for it. A null argument throws NullPointerException.
        if (downloadMediaFilePath.isFile()) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        downloadMediaPath = downloadMediaFilePath;
        // The path and the builder are replaced together, so both refer to the same directory.
        downloadMediaPathBuilder = new ChatDownloadPathBuilder(downloadMediaFilePath);
    }

    /**
     * <p>Gets media file size limit.</p>
     * @return mediaMaxSize
     */
    public int getMediaMaxSize() {
        return mediaMaxSize;
    }

    /**
     * <p>Sets media file size limit.</p>
     * @param size max size
     */
    public void setMediaMaxSize(int size) throws KandyIllegalArgumentException {
        // Accepts 0 through MESSAGE_MEDIA_MAX_SIZE inclusive, e.g. 20 passes and 21 throws.
        if (size < 0 || size > MESSAGE_MEDIA_MAX_SIZE) {
            throw new KandyIllegalArgumentException("Media max size exceeded");
        }

        mediaMaxSize = size;
    }

    /**
     * Get the audo download media connection type
     * @return the ConnectionType
     */
    public ConnectionType getAudoDownloadMediaConnectionType() {
        return autoDownloadMediaConnectionType;
    }

    /**
     * <p>Sets connection type to which media auto download would be limited</p>
     * @param autoDownloadMediaConnectionType the connection type
     */
    public void setAutoDownloadMediaConnectionType(ConnectionType autoDownloadMediaConnectionType) {
        this.autoDownloadMediaConnectionType = autoDownloadMediaConnectionType;
    }

    /**
     * StorageHelper is initialized before it is asked for the "Kandy/media" directory. The
     * result may be null, which the constructor checks.
     */
    private File getDefaultDownloadMediaPath() {
        // Initialize application file cache
        StorageHelper.getInstance();
        // Get default directory for caching
        File dataFolder = StorageHelper.getInstance().getExternalStorageFile(MESSAGE_MEDIA_FOLDER);

        return dataFolder;
    }

    
    /**
     * <p>Returns default thumbnail size for media messages auto download
     * @return KandyThumbnailSize the thumbnail size for media messages auto download
     */
    public KandyThumbnailSize getAutoDownloadThumbnailSize() {
        return autoDownloadThumbnailSize;
    }
    
    /**
     * <p>Sets default thumbnail size for media messages auto download
     * @param autoDownloadThumbnailSize the thumbnail size for media messages auto download
     */
    public void setAutoDownloadThumbnailSize(
            KandyThumbnailSize autoDownloadThumbnailSize) {
        // Not validated, so null is stored as is.
        this.autoDownloadThumbnailSize = autoDownloadThumbnailSize;
    }
    
    
    public boolean isSmsInviteEnabled() {
        return smsInviteEnabled;
    }

    public void setSmsInviteEnabled(boolean smsInviteEnabled) {
        this.smsInviteEnabled = smsInviteEnabled;
    }
}
