package com.ixroto.kandy.chat.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.api.services.chats.IKandyVideoItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for handle device stored video as a chat message media item
 *
 */
public class VideoMediaItem extends ImageMediaItem implements IKandyVideoItem {
    /* ===================================== DATA ===================================== */

    private static final String TAG3 = VideoMediaItem.class.getSimpleName();

    /**
     * The duration is in milliseconds. Both 0 (unset or not found) and negative values are left
     * out of toJson.
     */
    protected long duration = 0;

    /* ===================================== DATA ===================================== */

    /* =================================== METHODS =================================== */

    /**
     * Initializes video item based on given content and local storage path
     *
     * @param messageText text message content
     * @param fileUri     path to video file on device storage
     */
    public VideoMediaItem(String messageText, Uri fileUri) throws KandyIllegalArgumentException {
        // The image constructor runs initDefaults on this file. When BitmapFactory cannot decode
        // it, width and height are -1 and are left out of toJson.
        super(messageText, fileUri);
    }

    /**
     * Create a video item
     */
    public VideoMediaItem() {
        super();
    }

    /**
     * Get the video duration in milliseconds
     *
     * @return the video duration in milliseconds
     */
    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * Set the video duration in milliseconds
     *
     * @param duration the video duration to set in milliseconds
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
	public KandyMessageMediaItemType getMediaItemType(){
		return KandyMessageMediaItemType.VIDEO;
	}

    /**
     * Query the media store
     *
     * @param contentUri the content uri
     * @param projection {@link String[]}
     * @param selection  {@link String}
     */
    @Override
    protected void queryMediaStore(Uri contentUri, String[] projection, String selection) {
        // Initializing the projection
        final String[] projectionFull = CursorUtils.concatArrays(super.getProjection(), getProjection());

        // Getting the cursor
        super.queryMediaStore(getContentUri(), projectionFull, getQuerySelection());
    }

    /**
     * Read the cursor
     *
     * @param cursor {@link Cursor}
     */
    @Override
    protected void readCursor(Cursor cursor) {
        // The image columns are read first, so a null or empty cursor also sets the image fields
        // to -1 before duration is reset.
        super.readCursor(cursor);
        if (cursor == null || cursor.getCount() < 1) {
            KandyLog.i(TAG3, "handleQuray: video message, cursor count: " + (cursor != null ? cursor.getCount() : 0));
            // 0 means unknown, which toJson leaves out.
            duration = 0;
            return;
        }
        // Reading the cursor
        cursor.moveToFirst();
        do {
            // Every matching row is read, so the duration from the last row is kept.
            duration = CursorUtils.getLong(cursor, MediaStore.Video.Media.DURATION);
            KandyLog.i(TAG3, "handleQuray: video duration: " + duration);
        } while (cursor.moveToNext());
    }

    /**
     * Gets the projection
     *
     * @return {@link String[]}
     */
    @Override
    protected String[] getProjection() {
        // Only the video-specific column is listed here; the image and file columns come from the
        // superclass projections.
        String[] PROJECTION = new String[]{
                MediaStore.Video.Media.DURATION,
        };

        return PROJECTION;
    }

    /**
     * Gets the content URI
     *
     * @return {@link Uri}
     */
    @Override
    protected Uri getContentUri() {
        // This override switches the query from the image table to the video table.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Init properties from JSON object
     *
     * @param json {@link org.json.JSONObject}
     */
    @Override
    public void initFromJson(JSONObject json) {
        super.initFromJson(json);

        try {
            // A missing key keeps the current duration and only logs a warning.
            this.duration = json.getLong("media_duration_ms");
        } catch (JSONException e) {
            KandyLog.w(TAG3, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    /**
    *  Convert object to JSON
    *
    *  @return {@link JSONObject}
    */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        // Only a positive duration is written.
        if (duration > 0) {
            try {
                json.put("media_duration_ms", duration);
            } catch (JSONException e) {
                KandyLog.w(TAG3, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return json;
    }

    @Override
    public boolean isFileBased() {
        return true;
    }

    /* =================================== METHODS =================================== */
}
