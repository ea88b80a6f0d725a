/*
 * Adds a video duration in milliseconds to the image message data it extends, so a video message
 * keeps everything the parent holds plus the clip length. The duration comes either from the
 * Android media store, through queryMediaStore and handleCursor, or from the media_duration_ms
 * field of the message JSON. toJson writes the duration back only when it is positive.
 */
package com.ixroto.kandy.chat.transfer.message;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.services.chats.IKandyVideoItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.util.CursorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMediaItem extends ImageMessageData implements IKandyVideoItem {

    /**
     * video duration
     */
    protected long duration;

    public VideoMediaItem(String filePath, Uri thumbnailUri) throws KandyIllegalArgumentException {
        super(filePath, thumbnailUri);
    }

    public VideoMediaItem() {
    }

    /**
     * @return The duration of the video, in milliseconds
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.VIDEO;
    }

    @Override
    protected void queryMediaStore(Uri contentUri, String[] projection, String selection) {
        // The arguments passed in are ignored. The parent's columns are joined with the duration
        // column, and the query always runs against external video storage with a selection on the
        // DATA column.
        projection = CursorUtils.concatArrays(super.getProjection(), getProjection());

        super.queryMediaStore(getContentUri(), projection, MediaStore.Video.VideoColumns.DATA + "=?");
    }

    @Override
    protected void handleCursor(Cursor data) {
        super.handleCursor(data);

        // if there available media store data
        if (null != data && 0 < data.getCount()) {
            data.moveToFirst();

            // Each row overwrites duration, so when several rows match, the last row's value is
            // kept.
            do {
                // get the duration of the video
                duration = CursorUtils.getLong(data, MediaStore.Video.VideoColumns.DURATION);
                KandyLog.i("KandyVideoMessageData", "handleQuray: video duration: " + duration);
            } while (data.moveToNext());

        } else {
            KandyLog.i("KandyVideoMessageData", "handleQuray: video message, cursor count: "
                    + (null != data ? data.getCount() : 0));
            // A null or empty cursor resets duration to 0, which also keeps it out of toJson.
            duration = 0;
        }
    }

    @Override
    protected String[] getProjection() {
        return new String[]{MediaStore.Video.VideoColumns.DURATION};
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void initFromJson(final JSONObject json) {
        super.initFromJson(json);
        try {
            // A missing key is only logged and keeps the current duration, which is 0 for an item
            // made with the no-argument constructor.
            duration = json.getLong("media_duration_ms");
        } catch (JSONException e) {
            KandyLog.w("KandyVideoMessageData", "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        // A zero or negative duration is left out of the JSON.
        if (0 < duration) {
            try {
                result.put("media_duration_ms", duration);
            } catch (JSONException e) {
                KandyLog.w("KandyVideoMessageData", "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return result;
    }

    @Override
    public boolean isFileBased() {
        return true;
    }
}
