/*
 * Turns a contacts response into a list of SyncedContact objects and reports it through
 * onRequestSucceded on every return path, never through a failure callback. A null result, a
 * missing or non-array "contacts" field, or an empty array each yield an empty list. An entry that
 * cannot be read as a JSON object is logged and skipped, while the remaining entries are still
 * processed. Unlike the base failure path, contactsListener is called without a null check.
 */
package com.ixroto.kandy.request.contacts;

import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.SyncedContact;
import com.ixroto.kandy.base.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delegates each entry to SyncedContact.initFromJson instead of reading fields here.
 */
public class ContactListLenientParser extends ResponseHandler {
    private static final String TAG = ContactListLenientParser.class.getSimpleName();

    KandyContactsListener contactsListener;

    public ContactListLenientParser(KandyContactsListener listener) {
        super(listener);
        contactsListener = listener;
    }

    @Override
    public void parseResponse(JSONObject result) {
        // A raw ArrayList is used, so its element type is not checked against the listener's
        // expected type.
        ArrayList contactsReturned = new ArrayList();
        // creates empty list for response
        if (result == null) {
            contactsListener.onRequestSucceded(contactsReturned);
            return;
        }

        JSONArray contacts = null;
        try {
            contacts = result.getJSONArray("contacts");
        } catch (JSONException e) {
            KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
            contactsListener.onRequestSucceded(contactsReturned);
            return;
        }
        // returning an empty list if there are no contacts
        if (contacts.length() < 1) {
            KandyLog.d(TAG, "parseMessages:  no contacts returned");
            contactsListener.onRequestSucceded(contactsReturned);
            return;
        }

        // One bad entry does not abort the loop; the try block sits inside it, so only that entry
        // is lost.
        for (int i = 0; i < contacts.length(); ++i) {
            JSONObject entry = null;
            try {
                entry = contacts.getJSONObject(i);
                SyncedContact newContact = new SyncedContact();
                newContact.initFromJson(entry);
                contactsReturned.add(newContact);
            } catch (JSONException e) {
                KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
        }
        // listener calls the success method with the returned contacts list
        contactsListener.onRequestSucceded(contactsReturned);
    }
}
