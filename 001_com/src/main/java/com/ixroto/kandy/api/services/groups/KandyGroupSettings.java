package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.chat.util.GroupDownloadPathBuilder;
import com.ixroto.kandy.storage.FileStore;

import java.io.File;

/**
 * Group media settings: when group images download automatically, and where downloaded files go.
 */
public class KandyGroupSettings {

  /**
   * Folder name resolved through FileStore, not an absolute path.
   */
  private static final String GROUP_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator + "media";
  private ConnectionType autoDownloadGroupImage;
  private File downloadMediaPath;
  private IKandyGroupDownloadPathBuilder downloadMediaPathBuilder;

  /**
   * Defaults are automatic download on WIFI only, with both the path and the path builder pointing
   * at the default media folder.
   */
  public KandyGroupSettings() {
    autoDownloadGroupImage = ConnectionType.WIFI;
    downloadMediaPath = getDefaultDownloadMediaPath();
    downloadMediaPathBuilder = new GroupDownloadPathBuilder(getDefaultDownloadMediaPath());
  }

  /**
   * Sets the configuration for automatic download of group images.
   * Default behavior is {@link ConnectionType#WIFI}.
   *
   * @param autoDownloadType The auto-download configuration to set.
   */
  public void setAutoDownloadGroupImageConnectionType(ConnectionType autoDownloadType) {
    autoDownloadGroupImage = autoDownloadType;
  }

  /**
   * Returns the connection type on which group images are automatically downloaded.
   */
  public ConnectionType getAutoDownloadGroupImageConnectionType() {
    return autoDownloadGroupImage;
  }

  /**
   * Returns the path where media is downloaded
   */
  public File getDownloadMediaPath() {
    return downloadMediaPath;
  }

  /**
   * Returns the builder of the paths where media is downloaded
   */
  public IKandyGroupDownloadPathBuilder getDownloadMediaPathBuilder() {
    return downloadMediaPathBuilder;
  }

  /**
   * Sets the path where to store downloaded media.
   * It must not be a file.
   */
  public void setDownloadMediaPath(File downloadMediaPath) {
    // Only an existing regular file is rejected; a path that does not exist yet is accepted.
    if (downloadMediaPath.isFile()) {
      throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
    }
    this.downloadMediaPath = downloadMediaPath;
    // Replaces any custom builder set earlier, so the path and the builder agree again.
    this.downloadMediaPathBuilder = new GroupDownloadPathBuilder(downloadMediaPath);
  }

  /**
   * Sets only the builder; getDownloadMediaPath keeps its old value and may no longer match where
   * files are written.
   */
  public void setDownloadMediaPath(IKandyGroupDownloadPathBuilder downloadMediaPath) {
    if (downloadMediaPath == null) {
      throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
    }
    this.downloadMediaPathBuilder = downloadMediaPath;
  }

  private File getDefaultDownloadMediaPath() {
    return FileStore.getInstance().getFile(GROUP_MEDIA_FOLDER);
  }
}
