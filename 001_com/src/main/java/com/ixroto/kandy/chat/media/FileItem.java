/*
 * Message item for a local file, whose name, size and dates come from the media store where
 * possible and from the file itself otherwise. The constructor runs fixed steps in order:
 * defaults, uri resolution, mime type, media store query, then File fallbacks for size and name.
 * Those steps are protected hooks that subclasses override, and they run before the subclass's own
 * field initializers. toJson and initFromJson map the gathered fields to and from JSON keys on top
 * of the base class's keys.
 */
package com.ixroto.kandy.chat.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.analytics.UuidUtils;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.TransferProgress;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a file item; its details are read from the media store or from the file itself.
 *
 */
public class FileItem extends MessageItemBase implements IKandyFileItem {
    private static final String logTag = FileItem.class.getSimpleName();

    /**
     * Created by initDefaults before any hook runs, so overrides may use it in resolveLocalUri and
     * readCursor. It is replaced by "content_uuid" when the item is restored from JSON.
     */
    protected UUID serverUuid;

    protected long mediaSize;

    protected TransferProgress transferProgress;

    protected Uri localDataUri;
    protected Uri localThumbnailUri;

    protected long dateAdded;
    protected long dateModified;
    protected String title;
    protected String displayName;


    protected String fileExtension;

    /**
     * Lives only between queryMediaStore and the constructor, which closes it straight after the
     * query.
     */
    private Cursor queryCursor;


    public FileItem() {
        // Only the uuid and the progress are set here. The uri, name, size and dates stay at their
        // defaults until initFromJson or the setters fill them.
        initDefaults();
    }

    /**
     * Instantiates a new FileItem.
     *
     * @param text the text message
     * @param localDataUri the file local data uri
     * @throws KandyIllegalArgumentException if the uri is null
     */
    public FileItem(final String text, final Uri localDataUri) throws KandyIllegalArgumentException {
        super(text);

        // Checked before anything else, since every later step dereferences the uri.
        if (localDataUri == null) {
            throw new KandyIllegalArgumentException("Invalid uri");
        }

        // Must come before resolveLocalUri and readCursor, because the ContactItem overrides of
        // both read serverUuid.
        initDefaults();

        this.localDataUri = localDataUri;
        // The raw uri is stored first because resolveLocalUri reads the field rather than taking
        // an argument; its result then replaces the field.
        this.localDataUri = resolveLocalUri();

        // When no mime type is found this throws IllegalArgumentException, not the declared
        // exception, and construction is aborted.
        resolveMimeType();

        queryMediaStore(getContentUri(), getProjection(), getQuerySelection());
        // The cursor is closed here rather than inside queryMediaStore, so a readCursor override
        // must not hold on to it.
        if(queryCursor != null){
            queryCursor.close();
        }

        // A missing or unreadable file also has length 0 from File.length. In that case the size
        // stays 0 and toJson omits file_length_bytes.
        if(mediaSize == 0){
            KandyLog.d(logTag," File not from DB will create new File and then will get media size ");
            File file = new File(this.localDataUri.getPath());
            mediaSize = file.length();
        }

        if(displayName == null){
            KandyLog.d(logTag," File not from DB will create new File and then will get name");
            File file = new File(this.localDataUri.getPath());

            String name =  file.getName();
            // A path such as "/" yields an empty name, and the serverUuid string is used instead.
            if(name != null && !TextUtils.isEmpty(name)) {
                displayName = file.getName();
            }else{
                displayName = serverUuid.toString();
            }
        }

    }


    protected Uri resolveLocalUri() {
        return StorageHelper.getRealPathFromUri(localDataUri);
    }


    private void initDefaults() {
        serverUuid = UuidUtils.generateUuid();
        transferProgress = new TransferProgress();
    }

    protected void resolveMimeType() {
        // Example: for ".../Report.PDF" the extension is "PDF", and lower-casing with Locale.ROOT
        // makes the lookup use "pdf" whatever the device locale. If the helper returns nothing,
        // everything after the last '.' of the whole uri string is taken instead.
        fileExtension = MimeTypeMap.getFileExtensionFromUrl(localDataUri.toString());
        if (fileExtension == null || TextUtils.isEmpty(fileExtension)) {
            int dotIndex = localDataUri.toString().lastIndexOf('.');

            if (dotIndex != -1) {
                fileExtension = localDataUri.toString().substring(dotIndex + 1);
            }
        }

        if (fileExtension != null) {
            mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.ROOT));
        }

        // Unknown or missing extensions end construction here.
        if (mimeType == null) {
            throw new IllegalArgumentException("Unsupported media file");
        }
    }

    protected void queryMediaStore(Uri uri, String[] projection, String selection) {


        // Selection arguments are passed only when there is a selection. With the default "DATA =
        // ?", the single argument is the uri's encoded path, so the row whose stored path equals
        // it is matched. A null cursor is passed on, and readCursor ignores it.
        queryCursor = Kandy.getApplicationContext().getContentResolver().query(uri,projection,selection,selection==null ? null :new String[]{ localDataUri.getEncodedPath()},null);

        readCursor(queryCursor);
    }

    protected void readCursor(Cursor cursor) {

        // Every row is visited and the last row's values win. A null display name keeps the
        // earlier one, while the size, dates and title are overwritten from each row.
        if (cursor != null && cursor.getCount() >= 1) {

            cursor.moveToFirst();

            do {
                dateAdded = CursorUtils.getLong(cursor,MediaStore.Files.FileColumns.DATE_ADDED);
                dateModified = CursorUtils.getLong(cursor, MediaStore.Files.FileColumns.DATE_MODIFIED);
                String displayName = CursorUtils.getString(cursor,MediaStore.Files.FileColumns.DISPLAY_NAME);
                if(displayName != null) {
                    this.displayName = displayName;
                }
                mediaSize = CursorUtils.getLong(cursor,MediaStore.Files.FileColumns.SIZE);
                title = CursorUtils.getString(cursor,MediaStore.Files.FileColumns.TITLE);
            }while (cursor.moveToNext());

        }
    }

    protected String [] getProjection (){
        return new String[]{
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.TITLE
        };
    }
    protected String getQuerySelection(){
        return MediaStore.Files.FileColumns.DATA+"=?";
    }
    protected Uri getContentUri() {
        return MediaStore.Files.getContentUri("external");
    }
    /**
     * Values come from the media store DATE_ADDED and DATE_MODIFIED columns, which count seconds
     * since the epoch, or from JSON. Both stay 0 when unknown.
     */
    public long getDateAdded() {
        return dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    /**
     * Gets the media item title.
     *
     * @return the media item title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the display name of the media item.
     *
     * @return the display name of media item
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.FILE;
    }




    /**
     * Returns file size
     *
     * @return file size in bytes
     */
    @Override
    public long getMediaSize() {
        return this.mediaSize;
    }


    /**
     * Return local data Uri of media
     *
     * @return the local uri of media
     */
    @Override
    public Uri getLocalDataUri() {
        return this.localDataUri;
    }

    /**
     * Sets local media Uri  of media
     */
    public void setLocalDataUri(Uri uri) {
        // Replaces the uri without re-running resolution, mime detection or the media store query.
        this.localDataUri = uri;
    }

    /**
     * Return local uri of thumbnail
     *
     * @return the local uri of thumbnail
     */
    @Override
    public Uri getLocalThumbnailUri() {
        return this.localThumbnailUri;
    }
    public void setLocalThumbnailUri(Uri localThumbnailUri) {
        this.localThumbnailUri = localThumbnailUri;
    }

    @Override
    public UUID getServerUUID() {
        return this.serverUuid;
    }

    public void setServerUUID(UUID serverDataUri) {
        this.serverUuid = serverDataUri;
    }

    @Override
    public TransferProgress getTransferProgress() {
        return transferProgress;
    }

    public void setTransferProgress(TransferProgress transferProgress) {
        this.transferProgress = transferProgress;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        // Each key is read on its own. A missing or malformed one logs a warning and leaves that
        // field unchanged, so partial JSON still restores the rest.
        super.initFromJson(jsonObject);

        try {
            this.serverUuid = UuidUtils.parseUuid(jsonObject.getString("content_uuid"));
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            this.fileExtension = jsonObject.getString("file_extension");
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            this.mediaSize = jsonObject.getLong("file_length_bytes");
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            this.dateAdded = jsonObject.getLong("media_date_added");
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            this.dateModified = jsonObject.getLong("media_date_modified");
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            this.displayName = jsonObject.getString("content_name");
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        // Null objects and zero numbers are left out, so an unknown size or date is absent from
        // the JSON rather than written as 0.
        if (this.serverUuid != null) {
            try {
                jsonObject.put("content_uuid", this.serverUuid);

            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (this.fileExtension != null) {
            try {
                jsonObject.put("file_extension", this.fileExtension);

            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (this.mediaSize != 0) {
            try {
                jsonObject.put("file_length_bytes", this.mediaSize);

            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (this.dateAdded != 0) {
            try {
                jsonObject.put("media_date_added", this.dateAdded);

            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (this.dateModified != 0) {
            try {
                jsonObject.put("media_date_modified", this.dateModified);

            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        if (this.displayName != null) {
            try {
                jsonObject.put("content_name", this.displayName);

            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return jsonObject;
    }


    @Override
    public boolean isFileBased() {
        return true;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
