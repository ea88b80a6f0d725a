/*
 * Handles a response describing one contact by building a SyncedContact from the whole JSON object
 * with initFromJson and passing it to the contact listener.
 */
package com.ixroto.kandy.request.contacts;

import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.SyncedContact;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONObject;

public class SingleContactRequest extends ResponseHandler {
    private static final String TAG = SingleContactRequest.class.getSimpleName();

    private KandyContactListener contactListener;

    public SingleContactRequest(KandyContactListener listener) {
        super(listener);
        contactListener = listener;
    }

    @Override
    public void parseResponse(JSONObject result) {
        // A null body is reported as success with a null contact, not as a failure, so listeners
        // must accept null.
        if (result == null) {
            contactListener.onRequestSucceded(null);
            KandyLog.d(TAG,":parseResponse empty result");
            return;
        }

        SyncedContact contact = new SyncedContact();
        contact.initFromJson(result);

        contactListener.onRequestSucceded(contact);
    }
}
