/*
 * Builds the local File for a downloaded group attachment. It follows the same scheme as chat
 * downloads (base directory, media-type folder, UUID file name), but uses the fixed segment
 * "goups" in place of a sender URI.
 */
package com.ixroto.kandy.chat.transfer;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.groups.IKandyGroupDownloadPathBuilder;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;
import java.util.Locale;

public final class GroupDownloadPathBuilder implements
    IKandyGroupDownloadPathBuilder {
private File baseDirectory;
    /** Creates an instance of {@link IKandyGroupDownloadPathBuilder} .
     * @param baseDirectory base directory for downloading files.
     */
    public GroupDownloadPathBuilder(File baseDirectory){
        if(baseDirectory == null) throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
        this.baseDirectory = baseDirectory;
    }
	@Override
	public final File downloadAbsolutPath(
	final KandyGroup group, final IKandyFileItem fileItem,
	final boolean isThumbnailCollection) {
		// fileItem must be non-null, as it is dereferenced at once.
		String basePath = this.baseDirectory.getAbsolutePath();
		String collection = fileItem.getMediaItemType().name().toLowerCase(Locale.ENGLISH);
		fileItem.getMimeType();
		// Thumbnails always get a jpg extension. Other files use their stored extension, then fall
		// back to the one MimeTypeMap gives for the MIME type, and get no extension if both are
		// empty.
		String extension = isThumbnailCollection ? "jpg" :fileItem.getFileExtension();
		String filename = fileItem.getServerUUID().toString();

		if (TextUtils.isEmpty(extension)) {
			String mimeType = fileItem.getMimeType();
			final MimeTypeMap mime = MimeTypeMap.getSingleton();
			extension = mime.getExtensionFromMimeType(mimeType);
		}
		if (!TextUtils.isEmpty(extension)) {
			filename = filename + "." + extension;
		}

		return StorageHelper.createDownloadFile(basePath, "goups",
		collection, isThumbnailCollection, filename);
	}
}
