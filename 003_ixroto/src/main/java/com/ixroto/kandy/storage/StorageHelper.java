/*
 * Resolves and prepares local files for media. It maps content and document URIs to file URIs when
 * the provider exposes a file path, and builds download and upload file paths under a base
 * directory. It also writes byte arrays to files. The path builders create folders, use
 * isWithinDir to reject names that resolve outside their folder, and return null instead of
 * throwing. saveFile in turn returns null when handed such a rejected file.
 */
package com.ixroto.kandy.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageHelper {
    private static final String tag = StorageHelper.class.getSimpleName();

    private static StorageHelper instance = null;

    private StorageHelper() {
        KandyLog.d(tag, "initialize " + tag);
    }

    public static synchronized StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper();
        }
        return instance;
    }

    /**
     * Read-only media also counts as mounted, so true does not mean the storage is writable.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when nothing is mounted, and getExternalStorageFile passes that null on.
     */
    public File getExternalStorageDir() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Returns a File under the external storage root, or null when storage is not mounted. The
     * file itself is not created.
     */
    public File getExternalStorageFile(String fileName) {
        if (getExternalStorageDir() != null) {
            return new File(getExternalStorageDir(), fileName);
        }
        return null;
    }

    public File getFileFromUri(Uri uri) {
        return new File(uri.getPath());
    }

    /**
     * mkdirs returns false both when the folders already exist and when creation fails, so the
     * logged result cannot tell the two cases apart.
     */
    public void makeParentDirs(File file) {
        if (file == null) {
            KandyLog.w(tag, "makeDirsInPath: path is null");
            return;
        }

        File dirs = new File(file.getParent());
        boolean allExistOrCreated = dirs.mkdirs();
        KandyLog.d(tag, "makeDirsInPath result: " + allExistOrCreated + "already exists or failed?");
    }


    /**
     * These three checks compare the URI's authority with the document providers for external
     * storage, media and downloads. A URI without an authority matches none of them.
     */
    private static boolean isExternalStorageDocument2(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Turns a content URI into a file URI when the provider exposes a file path, and otherwise
     * returns the best URI reached. A non-content or null scheme returns the input unchanged. On
     * KitKat and later, document URIs are mapped first. A primary external-storage document
     * becomes a file directly. A numeric downloads document becomes a row of the public downloads
     * table. An image, video or audio document becomes its MediaStore row. The mapped URI is then
     * queried for its DATA column, and a non-null value becomes the result.
     */
    @SuppressLint("NewApi")
    public static Uri getRealPathFromUri(Uri contentUri) {
        Uri fileUri = contentUri;

        String scheme =  fileUri.getScheme();
        if (scheme!= null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            final boolean isKitKatOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            if (isKitKatOrHigher && DocumentsContract.isDocumentUri(Kandy.getApplicationContext(), contentUri)) {
                if (isExternalStorageDocument2(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // Document ids here have the form "<volume>:<relative path>", so
                    // "primary:DCIM/a.jpg" gives DCIM/a.jpg under the external storage root. Any
                    // other volume skips the return and reaches the query below with the URI
                    // unchanged.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    KandyLog.d(tag, "getRealPathFromURI: isExternalStorageDocument(contentUri): TRUE, contentUri is " + contentUri);

                    if ("primary".equalsIgnoreCase(type)) {
                        String fullFilePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                        KandyLog.d(tag, "getRealPathFromURI:  type primary:  " + fullFilePath);
                        return Uri.fromFile(new File(fullFilePath));
                    }

                } else if (isDownloadsDocument(contentUri)) {
                    final String id = DocumentsContract.getDocumentId(contentUri);
                    final Uri dContentUri = Uri.parse("content://downloads/public_downloads");
                    // The document id is parsed as a numeric row id. A non-numeric id keeps the
                    // original uri.
                    try {
                        // For example, a document id of "42" gives row 42 of the public downloads
                        // table.
                        fileUri = ContentUris.withAppendedId(dContentUri, Long.valueOf(id));
                    } catch (NumberFormatException e) {
                        KandyLog.w(tag, "getRealPathFromURI: non-numeric downloads id " + id);
                    }

                } else if (isMediaDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // Media document ids read "<type>:<row id>", so "image:17" becomes row 17 of
                    // the external images table.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    // unknown media types keep the original uri
                    Uri mediaUri = fileUri;
                    if ("image".equals(type)) {
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    // If no media type matched, mediaUri is still the same object as fileUri. The
                    // reference comparison detects that case, and no row id is appended.
                    fileUri = mediaUri == fileUri ? mediaUri : ContentUris.withAppendedId(mediaUri, Long.parseLong(split[1]));

                } else {
                    // Documents from other providers keep the input URI for the query below.
                    fileUri = contentUri;
                }
            }

            // This query runs for every content URI, document or not. It requests all columns so
            // the DATA column can be found by name.
            Cursor cursor = Kandy.getApplicationContext().getContentResolver().query(
                    fileUri,
                    null, null, null, null);

            // if no file path was found, the uri resolved so far is returned
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();

                String filePath = null;

                // A provider without a DATA column gives -1 here, and the URI reached so far is
                // kept.
                final int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (column_index != -1) {
                    filePath = cursor.getString(column_index);
                }

                cursor.close();

                if (filePath != null) {
                    fileUri = Uri.fromFile(new File(filePath));
                }

            }

        } else {
            fileUri = contentUri;
        }

        return fileUri;

    }


    /**
     * Builds "<basePath>/<remoteId>/<contentType>[/thumbnail]/<fileName>" and creates the folders.
     * The returned File itself is not created. Any null argument returns null. Both the folder and
     * the final file are checked with isWithinDir. A remoteId or contentType such as ".." that
     * climbs out of basePath returns null, and so does a fileName that leaves its folder.
     */
    public static File createDownloadFile(String basePath, String remoteId, String contentType, boolean isThumbnail, String fileName) {
        if (basePath == null) {
            KandyLog.w(tag, "createDefaultDownloadPath: basePath is null");
            return null;
        }

        if (contentType == null) {
            KandyLog.w(tag, "createDefaultDownloadPath: mediaType is null");
            return null;
        }

        if (remoteId == null) {
            KandyLog.w(tag, "createDefaultDownloadPath: username is null");
            return null;
        }

        if (fileName == null) {
            KandyLog.w(tag, "createDefaultDownloadPath: filename is null");
            return null;
        }

        File path = new File(basePath);

        path = new File(path, remoteId);
        path = new File(path, contentType);

        if (isThumbnail) {
            path = new File(path, "thumbnail");
        }

        // This check runs before mkdirs, so no folder is created outside basePath.
        if (!isWithinDir(new File(basePath), path)) {
            KandyLog.w(tag, "createDefaultDownloadPath: path is outside of basePath");
            return null;
        }

        path.mkdirs();
        File file = new File(path, fileName);

        // A fileName such as "../x" resolves into the parent folder and is rejected here. The
        // folders have already been created by this point.
        if (!isWithinDir(path, file)) {
            KandyLog.w(tag, "createDefaultDownloadPath: filename is outside of its folder");
            return null;
        }

        return file;
    }

    /**
     * Builds "<basePath>/upload/<mediaType>/<fileName>" and creates the folders. The returned File
     * itself is not created. Null arguments return null. The file name is checked against its
     * folder after mkdirs, so the folders exist even when null is returned.
     */
    public static File createUploadFile(String basePath, String mediaType, String fileName) {
        if (basePath == null) {
            KandyLog.w(tag, "createDefaultUploadPath: basePath is null");
            return null;
        }

        if (mediaType == null) {
            KandyLog.w(tag, "createDefaultUploadPath: mediaType is null");
            return null;
        }

        if (fileName == null) {
            KandyLog.w(tag, "createDefaultUploadPath: fil;ename is null");
            return null;
        }

        File path = new File(basePath);

        path = new File(path, "upload");
        path = new File(path, mediaType);

        path.mkdirs();

        File file = new File(path, fileName);

        if (!isWithinDir(path, file)) {
            KandyLog.w(tag, "createDefaultUploadPath: filename is outside of its folder");
            return null;
        }

        return file;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links, so "/base/a/../b" counts
     * as inside "/base". A separator is appended before the prefix test so that "/base2/x" does
     * not count as inside "/base". The directory itself counts as within. An IOException during
     * canonicalisation returns false, and callers treat that as a rejection.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dirPath) || filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            KandyLog.e(tag, "isWithinDir:  " + e.getLocalizedMessage(), e);
            return false;
        }
    }


    /**
     * Writes data to path, replacing any earlier content, and returns the file's URI. Returns null
     * when either argument is null or the write fails. The parent folder must already exist, which
     * the create helpers above attempt through mkdirs.
     */
    public static Uri saveFile(File path, byte[] data) {
        if (path == null) {
            KandyLog.w(tag, "saveFile:  file is null");
            return null;
        }

        if (data == null) {
            KandyLog.w(tag, "saveFile: data is null");
            return null;
        }

        Uri uri = null;

        try {
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(data);
            fos.flush();
            fos.close();

            // The URI is set only after close completes, so any exception leaves it null.
            uri = Uri.fromFile(path);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            KandyLog.e(tag, "saveFile:  " + e.getLocalizedMessage(), e);

        } catch (IOException e) {
            KandyLog.e(tag, "saveFile:  " + e.getLocalizedMessage(), e);
            e.printStackTrace();
        }

        return uri;
    }

}
