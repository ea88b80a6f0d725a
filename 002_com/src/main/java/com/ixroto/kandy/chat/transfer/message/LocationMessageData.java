/*
 * Represents a shared map location in a chat message. It is not file-based, has a size of 0 and
 * carries the fixed MIME type "location/utm". A Location plus a map zoom level is written to and
 * read from JSON keys. The MediaStore hooks are empty or return null because no media lookup
 * happens for locations.
 */
package com.ixroto.kandy.chat.transfer.message;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyLocationItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.provider.KandyProvider;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationMessageData extends BaseMessageData implements IKandyLocationItem {

    private static final String TAG = "KandyLocationMessageData";

    /**
     * initFromJson writes into this object in place instead of replacing it.
     */
    private Location location;

    /**
     * Defaults to 7 until a JSON "media_map_zoom" value replaces it.
     */
    private int mapZoom;

    /**
     * Supplies an empty Location named after KandyProvider so initFromJson has an object to fill;
     * the header is null.
     */
    public LocationMessageData() {
        this(null, new Location(KandyProvider.class.getSimpleName()));
    }

    public LocationMessageData(String headerInfo, Location location) {
        super(headerInfo);
        mimeType = "location/utm";
        this.location = location;
        mapZoom = 7;
    }

    @Override
    public final Location getLocation() {
        return location;
    }

    @Override
    public final KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.LOCATION;
    }

    @Override
    public final boolean isFileBased() {
        return false;
    }

    /**
     * Locations carry no media, so they are never too large and report a size of 0.
     */
    @Override
    public final boolean isMediaTooLarge() {
        return false;
    }

    @Override
    public final long getMediaSize() {
        return 0;
    }

    /**
     * The base class parses first; a null object then returns without changes. Each coordinate,
     * the accuracy and the zoom are set independently, so a missing key leaves that value as it
     * was.
     */
    @Override
    public final void initFromJson(JSONObject object) {
        super.initFromJson(object);
        if (object == null) {
            return;
        }

        try {
            location.setLatitude(object.getDouble("location_latitude"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            location.setLongitude(object.getDouble("location_longitude"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            // The JSON double is narrowed to float because Location stores accuracy as a float.
            float accuracy = (float) object.getDouble("media_accuracy");
            location.setAccuracy(accuracy);
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            mapZoom = object.getInt("media_map_zoom");
        } catch (JSONException e) {
            KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

    }

    /**
     * The coordinates and accuracy are written only when a Location exists, while the zoom is
     * always written.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject ret = super.toJson();

        if (location != null) {

            try {
                ret.put("location_latitude", location.getLatitude());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

            try {
                ret.put("location_longitude", location.getLongitude());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

            try {
                ret.put("media_accuracy", location.getAccuracy());
            } catch (JSONException e) {
                KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            ret.put("media_map_zoom", mapZoom);
        } catch (JSONException e) {
            KandyLog.w(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        return ret;
    }

    /**
     * None of these hooks are used for location messages, so they do nothing or return null.
     */
    @Override
    protected final void handleCursor(Cursor cursor) {}

    @Override
    protected final String[] getProjection() { return null; }

    @Override
    protected final String getSelection() { return null; }

    @Override
    protected final Uri getContentUri() { return null; }
}
