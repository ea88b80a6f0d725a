package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.chat.transfer.GroupDownloadPathBuilder;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;

/**
 * Settings for group images and group media downloads.
 */
public class KandyGroupSettings {

    /**
     * Name of the media download path folder
     */
    private static final String GROUP_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator + "media";

    /**
     * The IKandyGroupDownloadPathBuilder object
     */
    private IKandyGroupDownloadPathBuilder downloadMediaPathBuilder;

    /**
     * Variable which defines if group image can be auto downloaded
     */
    private ConnectionType autoDownloadGroupImage;

    /**
     * Path to apply for group media downloads
     */
    private File downloadMediaPath;

    /**
     * C'tor
     * Set default auto download preferences for image.
     * always with WI-FI
     */
    public KandyGroupSettings() {

        /*
         * Set the default connections type to auto download the group image
         */
        autoDownloadGroupImage = ConnectionType.WIFI;

        /*
         * Gets the default media path
         */
        File defaultDownloadPath = getDefaultDownloadMediaPath();

        /*
         * Sets the default media path, so we can save images and videos somewhere
         */
        if (null != defaultDownloadPath) {
            // When no default folder is available, both the path and the builder stay null until
            // setDownloadMediaPath is called.
            downloadMediaPath = defaultDownloadPath;

            downloadMediaPathBuilder = new GroupDownloadPathBuilder(defaultDownloadPath);
        }
    }

    /**
     * Set connection type for auto download group images
     * 
     * @param value
     *            {@code ConnectionType}
     */
    public void setAutoDownloadGroupImageConnectionType(final ConnectionType value) {
        // Any value is stored as given, including null.
        autoDownloadGroupImage = value;
    }

    /**
     * Get Connection type for auto download group images
     * 
     * @return {@code ConnectionType}
     */
    public ConnectionType getAutoDownloadGroupImageConnectionType() {
        return autoDownloadGroupImage;
    }

    /**
     * Returns the path that currently in use for group media download.
     *
     * @return The download path.
     */
    public File getDownloadMediaPath() {
        /*
         * Return our download path
         */
        return downloadMediaPath;
    }

    /**
     * Returns IKandyGroupDownloadPathBuilder that currently in use for group media download.
     *
     * @return IKandyGroupDownloadPathBuilder obj
     */
    public IKandyGroupDownloadPathBuilder getDownloadMediaPathBuilder() {
        /*
         * Return our download path builder
         */
        return downloadMediaPathBuilder;
    }

    /**
     * Set a download path for group media files.<br>
     * <p>
     * Sample usage <code>setDownloadMediaPath(getActivity().getExternalFilesDir(null));</code>
     * 
     * @param downloadMediaPath
     *            The path to save the downloaded media to
     */
    public void setDownloadMediaPath(File downloadMediaPath) {
        /*
         * Make sure the given folder is indeed a folder and not a file.
         */
        if (downloadMediaPath.isFile()) {
            // A null path throws NullPointerException before this check. A path that does not
            // exist yet passes, since isFile is false for it. A rejected path leaves the old
            // folder and builder in place.
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }

        /*
         * If we got here, apparently it is a valid folder so we can use it
         */
        this.downloadMediaPath = downloadMediaPath;

        /*
         * Sets the media path builder, so we can save images and videos somewhere
         */
        downloadMediaPathBuilder = new GroupDownloadPathBuilder(downloadMediaPath);
    }

    /**
     * Set a IKandyGroupDownloadPathBuilder
     * 
     * @param builder
     *            The IKandyGroupDownloadPathBuilder object
     */
    public void setDownloadMediaPath(IKandyGroupDownloadPathBuilder builder) {
        /*
         * Make sure a builder was given.
         */
        if (builder == null) {
            // Only the builder changes here, so getDownloadMediaPath keeps returning the earlier
            // folder.
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }

        /*
         * If we got here, the builder can be used
         */
        this.downloadMediaPathBuilder = builder;
    }

    /**
     * Get the default path to download media to
     * 
     * @return the default download folder, or null if none is available
     */
    private File getDefaultDownloadMediaPath() {
        // The returned instance is discarded, but getInstance runs before the folder lookup.
        StorageHelper.getInstance();
        return StorageHelper.getInstance().getExternalStorageFile(GROUP_MEDIA_FOLDER);
    }

}
