/*
 * Carries a geographic point as a chat media item with no file behind it. It holds an android
 * Location plus a map zoom level. It writes latitude, longitude, accuracy and zoom to JSON and
 * reads them back under the same keys. Its size is reported as zero and it never exceeds the size
 * limit.
 */
package com.ixroto.kandy.chat.media;

import android.location.Location;

import com.ixroto.kandy.api.services.chats.IKandyLocationItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.provider.KandyProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for handling GPS location as a chat message media item
 *
 */
public class LocationMediaItem extends MessageItemBase implements IKandyLocationItem {
    /* ===================================== DATA ===================================== */

    private static final String TAG = LocationMediaItem.class.getSimpleName();

    /**
     * initFromJson writes into this object directly, so it must be non-null before that call; the
     * no-argument constructor supplies one.
     */
    private Location location;
    /**
     * Defaults to 7 and is kept when the JSON has no "media_map_zoom".
     */
    private int mapZoom;

    /* ===================================== DATA ===================================== */

    /* =================================== METHODS =================================== */

    /**
     * Initializes capabilities and default location
     *
     * @param text     {@link String}
     * @param location Location
     */
    public LocationMediaItem(String text, Location location) {
        // The base item takes the text; the MIME type is set after it.
        super(text);

        initMimeType();

        this.location = location;
        this.mapZoom = 7;
    }

    /**
     * Initializes default location
     */
    public LocationMediaItem() {
        // Supplies an empty Location (named after the provider class) so parsing a received item
        // has an object to fill.
        this(null, new Location(KandyProvider.class.getSimpleName()));
    }

    /**
     * Initializes MIME type
     */
    private void initMimeType() {
        // Fixed value; no constructor or setter here changes it.
        this.mimeType = "location/utm";
    }

    /**
     * Get the location
     *
     * @return {@link Location}
     */
    public Location getLocation() {
        return location;
    }

    @Override
	public KandyMessageMediaItemType getMediaItemType(){
		return KandyMessageMediaItemType.LOCATION;
	}

    /**
     * Return false
     */
    @Override
    public boolean isFileBased() {
        // Nothing is uploaded or downloaded for this item; the data travels inside the JSON.
        return false;
    }

    @Override
    public boolean exceedsMaxSize() {
        // The size is always 0 (below), so no limit applies.
        return false;
    }

    /**
     * Return 0
     */
    @Override
    public long getMediaSize() {
        return 0;
    }

    /**
     * Init properties from JSON object
     *
     * @param json {@link org.json.JSONObject}
     */
    @Override
    public void initFromJson(JSONObject json) {
        // Base fields are read before the null check; each key below has its own try, so a missing
        // key only logs and keeps the prior value, e.g. latitude stays 0.
        super.initFromJson(json);
        if (json == null) {
            return;
        }

        try {
            location.setLatitude(json.getDouble("location_latitude"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            location.setLongitude(json.getDouble("location_longitude"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            // Location keeps accuracy as a float, so the JSON double is narrowed.
            location.setAccuracy((float) json.getDouble("media_accuracy"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            mapZoom = json.getInt("media_map_zoom");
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

        // With a null location the coordinate keys are left out, but the zoom is still written
        // below.
        if (location != null) {
            try {
                json.put("location_latitude", location.getLatitude());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

            try {
                json.put("location_longitude", location.getLongitude());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

            try {
                json.put("media_accuracy", location.getAccuracy());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            json.put("media_map_zoom", mapZoom);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        return json;
    }

    /* =================================== METHODS =================================== */
}
