/*
 * Builds the local File for a downloaded chat attachment from four parts: a base directory, the
 * sender's URI, the media type and the server UUID. It hands these pieces to
 * StorageHelper.createDownloadFile, while uploads use the base directory itself.
 */
package com.ixroto.kandy.chat.transfer;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyChatDownloadPathBuilder;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;
import java.util.Locale;

public final class ChatDownloadPathBuilder implements IKandyChatDownloadPathBuilder {
    private File baseDirectory;

    /** Creates an instance of {@link IKandyChatDownloadPathBuilder} .
     *
     * @param baseDirectory base directory for downloading files.
     */
    public ChatDownloadPathBuilder(File baseDirectory){
        if(baseDirectory == null) throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        this.baseDirectory = baseDirectory;
    }

    @Override
    public final File downloadAbsolutPath(
            final KandyRecord senderUri, final KandyRecord destinationUri, final IKandyFileItem fileItem,
            final boolean isThumbnailCollection) {

        // Either all three arguments are null, which yields the base directory, or senderUri and
        // fileItem must both be non-null, since they are dereferenced below.
        if(senderUri == null && destinationUri == null && fileItem == null)
            return this.baseDirectory;

        String basePath = this.baseDirectory.getAbsolutePath();
        String path = senderUri.getUri();
        // Locale.ENGLISH keeps the lowercased folder name the same on every device locale, so
        // AUDIO becomes audio.
        String collection = fileItem.getMediaItemType().name().toLowerCase(Locale.ENGLISH);
        String extension = fileItem.getFileExtension();
        String filename = fileItem.getServerUUID().toString();

        // With no stored extension, one is derived from the MIME type, so UUID abc with image/png
        // gives abc.png. If that also yields nothing, the file name has no dot at all.
        if (TextUtils.isEmpty(extension)) {
            String mimeType = fileItem.getMimeType();
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension =  mime.getExtensionFromMimeType(mimeType);
        }
        if (!TextUtils.isEmpty(extension)) {
            filename = filename + "." + extension;
        }

        return StorageHelper.createDownloadFile(
                basePath,
                path,
                collection,
                isThumbnailCollection,
                filename);
    }

    /**
     * @return the base directory
     */
    @Override
    public final File uploadAbsolutePath() {
        return baseDirectory;
    }
}
