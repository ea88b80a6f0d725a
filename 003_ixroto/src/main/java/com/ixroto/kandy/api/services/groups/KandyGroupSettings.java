package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;

public class KandyGroupSettings {

    private ConnectionType autoDownloadGroupImage;
    private File downloadMediaPath;
    /**
     * Relative folder built from the Kandy class's simple name, so on a '/' system it reads
     * "Kandy/media". StorageHelper resolves it under external storage.
     */
    private static final String GROUP_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator + "media";

    public KandyGroupSettings() {
        // Group images auto-download on WIFI only until changed. The default directory is resolved
        // here, so StorageHelper must be usable when this is constructed.
        autoDownloadGroupImage = ConnectionType.WIFI;
        downloadMediaPath = getDefaultDownloadMediaPath();
    }

    /**
     * Specifies over which connection type a group image should be
     * automatically downloaded.
     *
     * @param autoDownloadType connection type on which auto download is performed
     */
    public void setAutoDownloadGroupImageConnectionType(ConnectionType autoDownloadType) {
        this.autoDownloadGroupImage = autoDownloadType;
    }

    /**
     * Returns over which connection type a group image is automatically downloaded.
     *
     * @return connection type on which auto download is performed, WIFI by default
     */
    public ConnectionType getAutoDownloadGroupImageConnectionType() {
        return autoDownloadGroupImage;
    }
    
    /**
     * @return Full path to directory where received group media files
     * will be stored.
     */
    public File getDownloadMediaPath() {
        return downloadMediaPath;
    }

    /**
     * <p>
     * Setting the path to directory where received group media files
     * will be stored.
     * </p>
     * <p>
     * By default it is the "Kandy/media" folder.
     * </p>
     *
     * @param downloadMediaPath Full path to directory
     * @throws IllegalArgumentException If path to file (not to direcotory) 
     * supplied
     */
    public void setDownloadMediaPath(File downloadMediaPath) {
        // A null argument throws NullPointerException here. A path that does not exist yet passes,
        // because isFile() is false for it.
        if (downloadMediaPath.isFile()) {
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        this.downloadMediaPath = downloadMediaPath;
    }
    
    private File getDefaultDownloadMediaPath() {
        return StorageHelper.getInstance().getExternalStorageFile(GROUP_MEDIA_FOLDER);
    }
}
