/*
 * Extends a contact with a type and an id and carries both through the JSON form of the
 * KandyContact base. toJson adds them to the object the base produces, and initFromJson reads them
 * back after the base has loaded its own fields.
 */
package com.ixroto.kandy.core.impl;

import com.ixroto.kandy.api.services.addressbook.IKandySyncedContact;
import com.ixroto.kandy.api.utils.KandyLog;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncedContact extends KandyContact implements IKandySyncedContact {

    private static final String KEY_CONTACT_TYPE = "contact_type";
    private static final String KEY_CONTACT_ID = "contact_id";

    private static final String TAG = "KandySyncedContact";

    private String mType = null;

    @Override
    public String getType() {
        return this.mType;
    }

    @Override
    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        this.mId = id;
    }

    private String mId;

    /**
     * Conversion to JSON representation
     */
    @Override
    public JSONObject toJson() {

        JSONObject json = super.toJson();
        try {
        	// This throws if the base JSON has no contact object. The catch then logs, and the
        	// base JSON is returned without the type or the id.
        	JSONObject contactJson = json.getJSONObject("contact");

        	// The type goes inside the nested contact object, while the id goes on the outer
        	// object. A null mType adds no key, because JSONObject.put with a null value removes
        	// the name.
        	contactJson.put(KEY_CONTACT_TYPE, mType);
            // An id that is null or empty is left out entirely.
            if( !TextUtils.isEmpty(mId) ) {
                json.put(KEY_CONTACT_ID, mId);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "conversion to JSON failed: " + e.getLocalizedMessage());
        }
        return json;
    }

    @Override
    public void initFromJson(JSONObject json) {
    	super.initFromJson(json);
        try {
            // Each key has its own try block, so a missing contact_id does not stop contact_type
            // from being read. Both keys are read from the outer object, and a missing key leaves
            // the field's earlier value.
            setId(json.getString(KEY_CONTACT_ID));
        } catch ( JSONException e ) {
            KandyLog.w(TAG, "conversion from JSON failed: " +e.getLocalizedMessage());
        }

        try {
        	setType(json.getString(KEY_CONTACT_TYPE));
        } catch (JSONException e) {
        	KandyLog.w(TAG, "conversion from JSON failed: " + e.getLocalizedMessage());
        }
    }

    @Override
    public String toString() {
        // A null id gives the base string followed by a single trailing space.
        return super.toString() + " " + (mId != null ? mId : "");
    }
}
