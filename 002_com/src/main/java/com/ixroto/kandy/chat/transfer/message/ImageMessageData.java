/*
 * Extends the file message with image metadata: dimensions, capture date, description, location
 * and orientation. The Uri constructor runs the file constructor, which calls this class's
 * overridden queryMediaStore and handleCursor against the Images table. It then reads the pixel
 * size by decoding only the bitmap bounds. A value of -1 marks height, width and orientation as
 * unset, and toJson omits them in that case.
 */
package com.ixroto.kandy.chat.transfer.message;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.provider.KandyProvider;
import com.ixroto.kandy.util.CursorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageData extends FileMessageData implements IKandyImageItem {

    private static final String TAG = "KandyImageMessageData";

    protected long height;
    protected long width;
    protected long dateTaken;
    protected String description;
    protected Location capturedLocation;
    protected int orientation;


    /**
     * Used before initFromJson; the implicit super call still runs initDefaults.
     */
    public ImageMessageData() {
    }

    public ImageMessageData(String headerInfo, Uri uri) throws KandyIllegalArgumentException {
        super(headerInfo, uri);
        // Decode only the bounds to read the image dimensions.
        BitmapFactory.Options bmo = new BitmapFactory.Options();
        bmo.inJustDecodeBounds = true;
        // Uses the path that the file constructor normalized; the bounds read here replace any
        // dimensions set during handleCursor.
        BitmapFactory.decodeFile(localDataUri.getPath(), bmo);
        height = bmo.outHeight;
        width = bmo.outWidth;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.IMAGE;
    }

    @Override
    public long getHeight() {
        return height;
    }

    /**
     * -1 is the unset marker that toJson skips.
     */
    public final void resetHeight() {
        height = -1;
    }

    @Override
    public long getWidth() {
        return width;
    }

    public final void resetWidth() {
        width = -1;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public Location getCapturedLocation() {
        return capturedLocation;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    public final void resetOrientation() {
        orientation = -1;
    }

    @Override
    public boolean isFileBased() {
        return true;
    }

    // Queries the file columns together with the image columns.
    @SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
    protected void queryMediaStore(Uri whereUri, String[] projection, String selection) {

        // Ignores its arguments. It builds the projection from the file columns followed by the
        // image columns, and calls super.getProjection explicitly because getProjection here
        // returns only the image columns.
        String[] resultingProjection = CursorUtils.concatArrays(
                super.getProjection(), getProjection()
        );
        // The base method runs the query and then calls this class's handleCursor with the result.
        super.queryMediaStore(getContentUri(), resultingProjection, getSelection());
    }
    /**
     * The base pass leaves the cursor past its last row, so the cursor is rewound before the image
     * columns are read. A null or empty cursor sets the four numeric fields to -1.
     */
    @SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
    protected void handleCursor(Cursor cursor) {
        super.handleCursor(cursor);

        if (cursor == null || cursor.getCount() <= 0) {
            height = -1;
            width = -1;
            dateTaken = -1;
            orientation = -1;
            return;
        }

        cursor.moveToFirst();
        String tmp;


        do {
            dateTaken = CursorUtils.getLong(cursor, ImageColumns.DATE_TAKEN);
            description = CursorUtils.getString(cursor, ImageColumns.DESCRIPTION);

            // A single Location is created lazily and reused across rows; its provider name is the
            // simple class name of KandyProvider.
            if (capturedLocation == null) {
                capturedLocation = new Location(KandyProvider.class.getSimpleName());
            }
            capturedLocation.setLatitude(CursorUtils.getDouble(cursor, ImageColumns.LATITUDE));
            capturedLocation.setLongitude(CursorUtils.getDouble(cursor, ImageColumns.LONGITUDE));
            orientation = CursorUtils.getInt(cursor, ImageColumns.ORIENTATION);

            // Replaces the size that the base pass read from the Files SIZE column with the value
            // from the image row.
            mediaSize = CursorUtils.getLong(cursor, ImageColumns.SIZE);

            // The DATA column holds a path string, so the thumbnail Uri is parsed from that path.
            if ((tmp = CursorUtils.getString(cursor, ImageColumns.DATA)) != null) {
                localThumbnailUri = Uri.parse(tmp);
            }

        } while (cursor.moveToNext());
    }

    /**
     * Image-only columns; queryMediaStore adds them after the file columns.
     */
    @SuppressLint("InlinedApi")
	@Override
    protected String[] getProjection() {
        return new String[]{
                ImageColumns.DATE_TAKEN,
                ImageColumns.DESCRIPTION,
                ImageColumns.LATITUDE,
                ImageColumns.LONGITUDE,
                ImageColumns.ORIENTATION,
                ImageColumns.DATA
        };
    }

    /**
     * Final, so the selection always matches the path against the image DATA column.
     */
    @Override
    protected final String getSelection() {
        return ImageColumns.DATA + "=?";
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * The base fields are filled first; each image key is then read independently, and a missing
     * key keeps the current value.
     */
    @Override
    public void initFromJson(JSONObject object) {

        super.initFromJson(object);
        try {
            height = object.getLong("media_height_pixels");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            width = object.getLong("media_width_pixels");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            dateTaken = object.getLong("media_date_taken");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            orientation = object.getInt("media_orientation_degrees");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        // The Location is created by whichever coordinate key appears first, so one coordinate
        // alone still produces a Location.
        try {
            double lat = object.getDouble("file_captured_latitude");
            if (capturedLocation == null) {
                capturedLocation = new Location(KandyProvider.class.getSimpleName());
            }
            capturedLocation.setLatitude(lat);

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            double lng = object.getDouble("file_captured_longitude");
            if (capturedLocation == null) {
                capturedLocation = new Location(KandyProvider.class.getSimpleName());
            }
            capturedLocation.setLongitude(lng);

        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    /**
     * A latitude or longitude of exactly 0 is left out, as are a dateTaken of 0 and a height,
     * width or orientation of -1.
     */
    @Override
    public JSONObject toJson() {

        JSONObject ret = super.toJson();

        if (height != -1) {
            try {
                ret.put("media_height_pixels", height);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (width != -1) {
            try {
                ret.put("media_width_pixels", width);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (dateTaken != 0) {
            try {
                ret.put("media_date_taken", dateTaken);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (orientation != -1) {
            try {
                ret.put("media_orientation_degrees", orientation);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (capturedLocation != null) {
            if (capturedLocation.getLatitude() != 0) {
                try {
                    ret.put("file_captured_latitude", capturedLocation.getLatitude());
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }


            if (capturedLocation.getLongitude() != 0) {
                try {
                    ret.put("file_captured_longitude", capturedLocation.getLongitude());
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }

        return ret;
    }
}
