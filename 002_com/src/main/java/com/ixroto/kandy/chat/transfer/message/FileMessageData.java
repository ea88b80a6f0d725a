/*
 * Describes a file attached to a chat message, built either from a local Uri or, through the
 * no-argument constructor, from JSON via initFromJson. The Uri constructor first normalizes the
 * Uri to a path, then derives the extension and MIME type, then asks MediaStore for metadata
 * through the hooks getContentUri, getProjection and getSelection, which handleCursor turns into
 * fields. When MediaStore gives no size or name, it falls back to the file on disk. Subclasses
 * override the hooks to widen the query, and toJson writes the same keys that initFromJson reads,
 * so the two round-trip.
 */
package com.ixroto.kandy.chat.transfer.message;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.FileExtensionUtils;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.storage.StorageHelper;
import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.util.UuidUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessageData extends BaseMessageData implements IKandyFileItem {

    private static final String TAG = "KandyFileMessageData";

    /**
     * Holds the cursor from the last queryMediaStore call; the Uri constructor closes it once
     * handleCursor has copied its values.
     */
    private Cursor cursor;

    /**
     * Set from MediaStore columns or JSON; toJson treats 0 as unknown and leaves the key out.
     */
    protected long dateAdded;
    protected long dateModified;
    protected String title;
    protected String displayName;
    /**
     * Size in bytes; 0 means unknown, so the Uri constructor falls back to the file length and
     * toJson omits it.
     */
    protected long mediaSize;
    protected Uri localDataUri;
    protected Uri localThumbnailUri;
    /**
     * Randomly generated by initDefaults, replaced by JSON "content_uuid" or setServerUUID; also
     * used as the last-resort display name.
     */
    protected UUID serverUuid;

    protected String fileExtension;

    protected TransferProgress transferProgress;

    public FileMessageData() {
        super();
        initDefaults();
    }

    /**
     * Order matters: initDefaults runs first so serverUuid exists for the name fallback, and the
     * Uri is normalized before resolveMimeType reads its string. Throws
     * KandyIllegalArgumentException for a null Uri or when no MIME type can be found.
     */
    public FileMessageData(String headerInfo, Uri uri) throws KandyIllegalArgumentException {
        super(headerInfo);
        if (uri == null) {
            throw new KandyIllegalArgumentException("Invalid uri");
        }
        initDefaults();
        localDataUri = uri;
        // normalizeUri reads localDataUri, so the raw Uri must be stored on the line above first.
        localDataUri = normalizeUri();
        resolveMimeType();
        // The three hooks are overridable, so a subclass's table, columns and selection are used
        // here even while this constructor runs.
        queryMediaStore(getContentUri(), getProjection(), getSelection());

        if (cursor != null) {
            cursor.close();
        }

        // Still 0 when no row matched or the row reported 0; File.length also returns 0 for a
        // missing file, so the size can stay 0.
        if (mediaSize == 0) {
            KandyLog.d(TAG, " File not from DB will create new File and then will get media size ");
            File file = new File(localDataUri.getPath());
            mediaSize = file.length();
        }

        // Null when no row matched or DISPLAY_NAME was null; e.g. path "/sdcard/docs/b.pdf" gives
        // "b.pdf", and an empty name gives the UUID string.
        if(displayName == null){
            KandyLog.d(TAG, " File not from DB will create new File and then will get name");
            File file = new File(localDataUri.getPath());
            String filename = file.getName();
            if(filename != null && !TextUtils.isEmpty(filename)){
                displayName = file.getName();
            }else{
                displayName = serverUuid.toString();
            }
        }
    }

    /**
     * Hook that returns the path-based Uri used for the MediaStore lookup and file access; its
     * result replaces localDataUri.
     */
    protected Uri normalizeUri() {
        return StorageHelper.getRealPathFromUri(localDataUri);
    }

    /**
     * Public, so calling it again replaces both the UUID and the progress object.
     */
    public void initDefaults() {
        serverUuid = UUID.randomUUID();
        transferProgress = new TransferProgress();
    }

    /**
     * The extension comes from the Uri string, else from displayName; only the lookup lowercases
     * it, so "photo.JPG" keeps "JPG" in fileExtension but finds "image/jpeg". With no extension,
     * mimeType keeps whatever value it already had, and the method throws only if that value is
     * null.
     */
    protected void resolveMimeType() throws KandyIllegalArgumentException {
        fileExtension = MimeTypeMap.getFileExtensionFromUrl(localDataUri.toString());
        if (TextUtils.isEmpty(fileExtension)) {
            fileExtension = FileExtensionUtils.getFileExtension(displayName);
        }

        if (!TextUtils.isEmpty(fileExtension)) {
            KandyLog.i(TAG, "setMimeTypeFromUri: " + fileExtension.toLowerCase());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.ROOT));
        }

        if (mimeType == null) {
            throw new KandyIllegalArgumentException("Unsupported media file");
        }

    }

    /**
     * selectionArgs are built only when a selection is given, using the Uri's encoded path as the
     * single value for the "=?" placeholder. If the query throws, the exception is logged, the
     * cursor keeps its previous value, and handleCursor still runs.
     */
    protected void queryMediaStore(Uri whereUri, String[] projection, String selection) {
        ContentResolver contentResolver = Kandy.getApplicationContext().getContentResolver();
        String[] selectionArgs = null;

        if (selection != null) {
            String pattern = localDataUri.getEncodedPath();
            selectionArgs = new String[]{pattern};
        }
        try {
            cursor = contentResolver.query(whereUri, projection, selection, selectionArgs, null);
        } catch (Exception e) {
            KandyLog.w(TAG, "queryForDataFromUri: " + e.getLocalizedMessage());
        }
        handleCursor(cursor);
    }

    /**
     * Walks every row, and each row overwrites the fields, so the last row wins. A null or empty
     * cursor leaves every field unchanged.
     */
    @Override
    protected void handleCursor(Cursor cursor) {

        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }

        cursor.moveToFirst();
        String tmp;

        do {
            dateAdded = CursorUtils.getLong(cursor, MediaStore.Files.FileColumns.DATE_ADDED);
            dateModified = CursorUtils.getLong(cursor, MediaStore.Files.FileColumns.DATE_MODIFIED);

            // displayName is replaced only by a non-null value, so the Uri constructor's file-name
            // fallback can still apply.
            tmp = CursorUtils.getString(cursor, MediaStore.Files.FileColumns.DISPLAY_NAME);
            if (tmp != null) {
                displayName = tmp;
            }

            mediaSize = CursorUtils.getLong(cursor, MediaStore.Files.FileColumns.SIZE);
            title = CursorUtils.getString(cursor, MediaStore.Files.FileColumns.TITLE);

        } while (cursor.moveToNext());

    }

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Subclasses override this to report their own type.
     */
    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.FILE;
    }

    @Override
    public long getMediaSize() {
        return mediaSize;
    }

    @Override
    public Uri getLocalDataUri() {
        return localDataUri;
    }

    /**
     * Only stores the Uri; no MediaStore lookup or MIME resolution is repeated.
     */
    public final void setLocalDataUri(Uri uri) {
        localDataUri = uri;
    }

    @Override
    public Uri getLocalThumbnailUri() {
        return localThumbnailUri;
    }

    public final void setLocalThumbnailUri(Uri uri) {
        localThumbnailUri = uri;
    }

    @Override
    public UUID getServerUUID() {
        return serverUuid;
    }

    @Override
    public void setServerUUID(UUID id) {
        serverUuid = id;
    }

    @Override
    public TransferProgress getTransferProgress() {
        return transferProgress;
    }

    public final void setTransferProgress(TransferProgress transferProgress) {
        this.transferProgress = transferProgress;
    }

    /**
     * Each key is read in its own try block, so a missing or wrongly typed key is logged and
     * leaves that field as it was, while the other keys are still applied.
     */
    @Override
    public void initFromJson(JSONObject object) {

        super.initFromJson(object);

        try {
            serverUuid = UuidUtils.parseUuid(object.getString("content_uuid"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            fileExtension = object.getString("file_extension");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            mediaSize = object.getLong("file_length_bytes");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            dateAdded = object.getLong("media_date_added");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            dateModified = object.getLong("media_date_modified");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            // An empty "content_name" falls back to the "content_uuid" string; if "content_name"
            // is missing, the exception skips both and displayName is unchanged.
            String contentName = object.getString("content_name");
            if (!TextUtils.isEmpty(contentName)) {
                displayName = contentName;
            } else {
                displayName = object.getString("content_uuid");
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        // Derive the extension from the display name, falling back to the MIME type.
        String displayNameExt = FileExtensionUtils.getFileExtension(displayName);
        if(TextUtils.isEmpty(displayNameExt)){
        	if(!TextUtils.isEmpty(mimeType)){
        		displayNameExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        	}
        }
        
        // Replaces the "file_extension" read earlier in every case; e.g. "report.pdf" gives "pdf",
        // and a name without an extension with mimeType "image/png" gives "png".
        fileExtension = displayNameExt;
    }

    /**
     * Adds each key only when its field is set, skipping null and 0 values, so a receiver's
     * initFromJson keeps its own values for omitted keys.
     */
    @Override
    public JSONObject toJson() {
        JSONObject ret = super.toJson();

        if (serverUuid != null) {
            try {
                ret.put("content_uuid", serverUuid);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (fileExtension != null) {
            try {
                ret.put("file_extension", fileExtension);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (mediaSize != 0) {
            try {
                ret.put("file_length_bytes", mediaSize);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (dateAdded != 0) {
            try {
                ret.put("media_date_added", dateAdded);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (dateModified != 0) {
            try {
                ret.put("media_date_modified", dateModified);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (displayName != null) {
            try {
                ret.put("content_name", displayName);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return ret;
    }

    @Override
    public boolean isFileBased() {
        return true;
    }

    /**
     * These five columns are the ones handleCursor reads.
     */
    @SuppressLint("InlinedApi")
	@Override
    protected String[] getProjection() {
        return new String[]{
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.TITLE
        };
    }

    /**
     * Matches the DATA column exactly against the path passed as the selection argument in
     * queryMediaStore.
     */
    @Override
    protected String getSelection() {
        return MediaStore.Files.FileColumns.DATA + "=?";
    }

    /**
     * Files table on the external volume, covering all media types.
     */
    @Override
    protected Uri getContentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public String getFileExtension() {
        return fileExtension;
    }
}
