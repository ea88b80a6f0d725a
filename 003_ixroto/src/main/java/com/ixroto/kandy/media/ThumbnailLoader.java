/*
 * Produces Bitmaps for media identified by Uris. Image and video thumbnails are decoded from the
 * file path that StorageHelper resolves, and full bitmaps are read through the application
 * ContentResolver. The single lazily created instance holds no state, so its methods can be called
 * in any order.
 */
package com.ixroto.kandy.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailLoader {
    private static final String LOG_TAG = ThumbnailLoader.class.getSimpleName();
    private static ThumbnailLoader instance = null;

    private ThumbnailLoader() {
    }

    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    public Bitmap loadImageThumbnail(Uri uri) {
        // The Uri is first mapped to a file Uri by resolveFilePath, and the image at that path is
        // decoded at full size before it is scaled down.
        Bitmap bitmap = BitmapFactory.decodeFile(resolveFilePath(uri).getPath());
        // Scales and center-crops to 100 by 100 pixels. OPTIONS_RECYCLE_INPUT recycles the
        // full-size bitmap once the thumbnail is made.
        return ThumbnailUtils.extractThumbnail(bitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public Bitmap loadVideoThumbnail(Uri uri) {
        // MINI_KIND asks the platform for its small video thumbnail, taken from the resolved file
        // path.
        return ThumbnailUtils.createVideoThumbnail(resolveFilePath(uri).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private Uri resolveFilePath(Uri uri) {
        return StorageHelper.getRealPathFromUri(uri);
    }

    /**
     * This method return bitmap picture for contact who add picture to phone book of device
     * or null if no picture
     * @param uri of selected contact
     * @return Bitmap of contact picture
     */
    public Bitmap loadBitmapFromUri(Uri uri) {

        Bitmap contactBitmap = null;

        try {
            // Both exception types are logged and swallowed, so an unreadable or missing Uri
            // returns null, the same result as a contact that has no picture.
            contactBitmap = MediaStore.Images.Media.getBitmap(Kandy.getApplicationContext().getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            KandyLog.e(LOG_TAG, "getContactImage:  " + e.getLocalizedMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            KandyLog.e(LOG_TAG, "getContactImage:  " + e.getLocalizedMessage(), e);
        }

        return contactBitmap;
    }

}
