/*
 * Supplies the shared toJson for private event items: a new JSON object holding only "type", set
 * from the subclass's getReason(). Subclasses add their own fields on top of it.
 */
package com.ixroto.kandy.c.c.g.event;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.events.api.EventServiceProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for private event items; writes the item type to JSON.
 */
public abstract class PrivateItemBase implements EventServiceProvider {
    private static final String LOG_TAG = PrivateItemBase.class.getSimpleName();

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // A put failure is only logged, so the caller may get an empty object back.
            json.put("type", getReason());
        } catch (JSONException e) {
            KandyLog.w(LOG_TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        return json;
    }
}
