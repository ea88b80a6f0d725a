/*
 * Works out where chat media is stored: a file under the download directory built by StorageHelper
 * from the sender's uri, the lower-cased media type, a thumbnail flag and a file name. The name
 * comes from the item's display name without any directory part, or else from its server UUID and
 * an extension.
 */
package com.ixroto.kandy.chat.util;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyChatDownloadPathBuilder;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;
import java.util.Locale;

public class ChatDownloadPathBuilder implements IKandyChatDownloadPathBuilder
{
    private File downloadDirectory;

    public ChatDownloadPathBuilder(File downloadDirectory)
    {
        // Only null is rejected; whether the path names a directory is not checked.
        if(downloadDirectory == null){
            throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        }
        this.downloadDirectory = downloadDirectory;
    }

    @Override
    public File downloadAbsolutPath(KandyRecord sender, KandyRecord recipient, IKandyFileItem fileItem, boolean thumbnail)
    {
        // With no arguments at all the bare directory is returned; otherwise sender and fileItem
        // must be non-null, since both are dereferenced below.
        if(sender == null && recipient == null && fileItem == null){
            return downloadDirectory;
        }

        String parentPath = downloadDirectory.getAbsolutePath();
        String userName = sender.getUri();
        String mediaType = fileItem.getMediaItemType().name().toLowerCase(Locale.ENGLISH);
        String fileName = baseName(fileItem.getDisplayName());
        // With no usable display name the server UUID is used with the item's extension, or with
        // the extension Android's MimeTypeMap gives for its MIME type.
        if(fileName == null){
            String fileExtension = fileItem.getFileExtension();
            String serverUUIDFileName = fileItem.getServerUUID().toString()+".";
            if(fileExtension != null){
                fileName = serverUUIDFileName+fileExtension;
            }else {
                fileName = serverUUIDFileName+MediaUtils.mimeTypeToExtension(fileItem.getMimeType());
            }
        }
        return StorageHelper.createDownloadFile(parentPath, userName, mediaType, thumbnail,fileName);
    }

    @Override
    public File uploadAbsolutePath()
    {
        return downloadDirectory;
    }

    /**
     * Keeps what follows the last slash or backslash, so "a/b\c.txt" gives "c.txt" and a name with
     * neither comes back whole; empty, "." and ".." give null.
     */
    private static String baseName(String name)
    {
        if(name == null){
            return null;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if(base.length() == 0 || base.equals(".") || base.equals("..")){
            return null;
        }
        return base;
    }

}
