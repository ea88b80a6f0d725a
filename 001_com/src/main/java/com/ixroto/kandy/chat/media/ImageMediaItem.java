package com.ixroto.kandy.chat.media;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.provider.KandyProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for handle device stored image as a chat message media item
 *
 */
public class ImageMediaItem extends FileItem implements IKandyImageItem {
    /* ===================================== DATA ===================================== */

    private static final String TAG = ImageMediaItem.class.getSimpleName();

    /**
     * The constructor reads these with a bounds-only decode, and readCursor and initFromJson can
     * overwrite them. toJson treats -1 as unknown for height, width and orientation, and 0 as
     * unset for dateTaken.
     */
    protected String description;
    protected long dateTaken = 0;
    protected Location capturedLocation;
    protected long height;
    protected long width;
    protected int orientation;

    /* ===================================== DATA ===================================== */
	
	
	/* =================================== METHODS =================================== */

    /**
     * Initializes {@link ImageMediaItem} object, reads the image dimensions
     *
     * @param messageText text message
     * @param uri         uri of image in external storage
     */
    public ImageMediaItem(String messageText, Uri uri) throws KandyIllegalArgumentException {
        // initDefaults reads the inherited localDataUri, so it can only run after the superclass
        // constructor has finished.
        super(messageText, uri);

        // This fills height and width from the file header, so a new item has dimensions before
        // any media store query.
        initDefaults();
    }

    /**
     * Create image item by default
     */
    public ImageMediaItem() {
        // Must use default constructor
    }

    @Override
	public KandyMessageMediaItemType getMediaItemType(){
		// ChatMessage.toJson writes this lowercased as the contentType, and
		// ChatMessage.initFromJson maps it back to this class.
		return KandyMessageMediaItemType.IMAGE;
	}

    /**
     * Get the image height
     *
     * @return the image height
     */
    public long getHeight() {
        return height;
    }

    /**
     * Set the image height
     *
     * @param height the image height
     */
    public void setHeight(long height) {
        this.height = height;
    }

    /**
     * Get the image width
     *
     * @return the image width
     */
    public long getWidth() {
        return width;
    }

    /**
     * Set the image width
     *
     * @param width the image width
     */
    public void setWidth(long width) {
        this.width = width;
    }

    /**
     * Get the image taken date
     *
     * @return the image taken date
     */
    public long getDateTaken() {
        return dateTaken;
    }

    /**
     * Gets the location where the image was captured
     *
     * @return the captured location
     */
    public Location getCapturedLocation() {
        return capturedLocation;
    }

    /**
     * Gets the image orientation
     *
     * @return the image orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Sets the image orientation
     *
     * @param orientation the image orientation to set
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public boolean isFileBased() {
        return true;
    }

    protected void initDefaults() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded and no bitmap is allocated. On a decode failure BitmapFactory
        // sets outHeight and outWidth to -1, which toJson then leaves out.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localDataUri.getPath(), options);
        this.height = options.outHeight;
        this.width = options.outWidth;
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
        // The superclass reads its own columns first; this method then reads the image columns
        // from the same cursor.
        super.readCursor(cursor);

        // A null or empty cursor means the media store has no row for the file. The -1 values mark
        // height, width, dateTaken and orientation as unknown.
        if (cursor == null || cursor.getCount() < 1) {
            this.height = -1;
            this.width = -1;
            dateTaken = -1;
            orientation = -1;
            return;
        }

        // Reading the cursor
        cursor.moveToFirst();
        // Every row is read in turn, so when several rows match, the values from the last row are
        // kept.
        do {
            dateTaken = CursorUtils.getLong(cursor, MediaStore.Images.Media.DATE_TAKEN);
            description = CursorUtils.getString(cursor, MediaStore.Images.Media.DESCRIPTION);
            // An existing Location is reused, so values set earlier by initFromJson are
            // overwritten rather than replaced by a new object.
            if (capturedLocation == null) {
                capturedLocation = new Location(KandyProvider.class.getSimpleName());
            }
            capturedLocation.setLatitude(CursorUtils.getDouble(cursor, MediaStore.Images.Media.LATITUDE));
            capturedLocation.setLongitude(CursorUtils.getDouble(cursor, MediaStore.Images.Media.LONGITUDE));
            orientation = CursorUtils.getInt(cursor, MediaStore.Images.Media.ORIENTATION);
            mediaSize = CursorUtils.getLong(cursor, OpenableColumns.SIZE);

            // A null DATA value keeps the thumbnail URI that was already set.
            String thumbnail_uri_string = CursorUtils.getString(cursor, MediaStore.Images.Media.DATA);
            if (thumbnail_uri_string != null) {
                localThumbnailUri = Uri.parse(thumbnail_uri_string);
            }
        } while (cursor.moveToNext());
    }

    /**
     * Gets the projection
     *
     * @return {@link String[]}
     */
    @Override
    protected String[] getProjection() {
        // A new array is built on each call. Every column that readCursor reads here must also be
        // listed here or in the superclass projection.
        String[] PROJECTION = new String[]{
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DESCRIPTION,
                MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA
        };

        return PROJECTION;
    }

    /**
     * Gets the query selection statement
     *
     * @return {@link String}
     */
    @Override
    protected String getQuerySelection() {
        // The selection has one placeholder, so the query must supply exactly one selection
        // argument.
        return MediaStore.Images.ImageColumns.DATA + "=?";
    }

    /**
     * Gets the content URI
     *
     * @return {@link Uri}
     */
    @Override
    protected Uri getContentUri() {
        // queryMediaStore calls this method rather than using its contentUri argument, so an
        // override such as the one in VideoMediaItem changes which table is queried.
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Init properties from JSON object
     *
     * @param json {@link org.json.JSONObject}
     */
    @Override
    public void initFromJson(JSONObject json) {
        super.initFromJson(json);

        // Each key has its own try block, so a missing or mistyped key only logs a warning and
        // keeps the current value. The other keys are still read.
        try {
            height = json.getLong("media_height_pixels");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            width = json.getLong("media_width_pixels");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            dateTaken = json.getLong("media_date_taken");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            orientation = json.getInt("media_orientation_degrees");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        // capturedLocation is created only when a coordinate key is present. JSON with neither key
        // leaves it as it was, possibly null.
        try {
            double latitude = json.getDouble("file_captured_latitude");
            if (capturedLocation == null) {
                capturedLocation = new Location(KandyProvider.class.getSimpleName());
            }
            capturedLocation.setLatitude(latitude);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            double longitude = json.getDouble("file_captured_longitude");
            if (capturedLocation == null) {
                capturedLocation = new Location(KandyProvider.class.getSimpleName());
            }
            capturedLocation.setLongitude(longitude);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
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

        // -1 comes from a failed bounds decode or an empty cursor, and is left out rather than
        // sent as a dimension.
        if (height != -1) {
            try {
                json.put("media_height_pixels", height);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (width != -1) {
            try {
                json.put("media_width_pixels", width);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // Only 0 is skipped here. The -1 that readCursor sets for an empty cursor is still
        // written.
        if (dateTaken != 0) {
            try {
                json.put("media_date_taken", dateTaken);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        if (orientation != -1) {
            try {
                json.put("media_orientation_degrees", orientation);
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        // A coordinate of exactly 0 is not written, so it cannot be told apart from an absent
        // coordinate after a round trip.
        if (capturedLocation != null) {
            if (capturedLocation.getLatitude() != 0) {
                try {
                    json.put("file_captured_latitude", capturedLocation.getLatitude());
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }

            if (capturedLocation.getLongitude() != 0) {
                try {
                    json.put("file_captured_longitude", capturedLocation.getLongitude());
                } catch (JSONException e) {
                    KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
                }
            }
        }

        return json;
    }
    /* =================================== METHODS =================================== */
}
