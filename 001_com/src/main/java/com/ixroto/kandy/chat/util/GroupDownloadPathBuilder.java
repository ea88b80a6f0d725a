/*
 * Works out where group chat media is stored: a file under the download directory built by
 * StorageHelper from the fixed folder name "goups", the lower-cased media type, a thumbnail flag
 * and a file name. Thumbnails of named files get a jpg extension, and unnamed files use their
 * server UUID plus an extension.
 */
package com.ixroto.kandy.chat.util;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.groups.IKandyGroupDownloadPathBuilder;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;
import java.util.Locale;

public class GroupDownloadPathBuilder implements IKandyGroupDownloadPathBuilder
{
    private File downloadDirectory;

    public GroupDownloadPathBuilder(File parentPath) {
        if (parentPath == null) {
            // Only null is rejected; whether the path names a directory is not checked.
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        this.downloadDirectory = parentPath;
    }

    @Override
    public File downloadAbsolutPath(KandyGroup groupId, IKandyFileItem fileItem, boolean thumbnail) {
        String parentPath = downloadDirectory.getAbsolutePath();
        String mediaType = fileItem.getMediaItemType().name().toLowerCase(Locale.ENGLISH);
        String fileMimeType = fileItem.getMimeType();
        String fileName = baseName(fileItem.getDisplayName());
        String thumbFileName = fileName;
        // A thumbnail keeps the base name with a jpg extension, so "photo.png" becomes
        // "photo.jpg"; a name with no dot is used unchanged.
        if(thumbnail && fileName != null){
            String thumbExtension = "jpg";
            int lastDot = fileName.lastIndexOf(".");
            if(lastDot != -1){
                thumbFileName = fileName.substring(0,lastDot)+"."+thumbExtension;
            }
        }else if(fileName == null){
            String fileExtension = fileItem.getFileExtension();
            String serverUUIDFileName = fileItem.getServerUUID().toString()+".";
            if(fileExtension != null){
                fileName = serverUUIDFileName+fileExtension;
            }else {
                fileName = serverUUIDFileName+MediaUtils.mimeTypeToExtension(fileMimeType);
            }
            thumbFileName = fileName;
        }
        return StorageHelper.createDownloadFile(parentPath, "goups", mediaType, thumbnail,thumbFileName);
    }

    /**
     * Keeps what follows the last slash or backslash; empty, "." and ".." give null so the UUID
     * name is used instead.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.length() == 0 || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }
    
}
