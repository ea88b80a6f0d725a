/*
 * Parses a contacts response field by field into SyncedContact objects and reports the list
 * through onRequestSucceded on every return path. A null result, a missing "contacts" array or an
 * empty array yields an empty list. Within each entry, a missing optional field only logs a
 * warning. A missing full_user_id drops the whole contact. The display name comes from the name
 * fields, with user_id as the fallback.
 */
package com.ixroto.kandy.request.contacts;

import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.SyncedContact;
import com.ixroto.kandy.base.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListParser extends ResponseHandler {
    private static final String TAG = ContactListParser.class.getSimpleName();

    KandyContactsListener contactsListener;

    public ContactListParser(KandyContactsListener listener) {
        super(listener);
        contactsListener = listener;
    }

    @Override
    public void parseResponse(JSONObject result) {
        ArrayList contactsReturned = new ArrayList();
        if (result == null) {
            contactsListener.onRequestSucceded(contactsReturned);
            return;
        }
        JSONArray contacts;
        try {
            contacts = result.getJSONArray("contacts");
        } catch (JSONException e) {
            KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
            contactsListener.onRequestSucceded(contactsReturned);
            return;
        }
        if (contacts.length() < 1) {
            KandyLog.d(TAG, "parseMessages:  no contacts returned");
            contactsListener.onRequestSucceded(contactsReturned);
            return;
        }
        for (int i = 0; i < contacts.length(); ++i) {

            // Declared per entry so a contact never inherits the previous entry's identifier.
            KandyRecord identifier = null;
            JSONObject entry = null;
            try {
                // An entry that is not a JSON object is logged and skipped; later entries still
                // parse.
                entry = contacts.getJSONObject(i);
            } catch (JSONException e) {
                KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
                continue;
            }
            SyncedContact newContact = new SyncedContact();

            String displayName = null;
            String temp = null;
            String firstName = null;
            String lastName = null;
            try {
                // user_id becomes the display name first and is kept only if both name fields are
                // missing.
                displayName = entry.getString("user_id");
                newContact.setDisplayName(displayName);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            try {
                firstName = entry.getString("user_first_name");
                newContact.addData("first_name", firstName);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            try {
                lastName = entry.getString("user_last_name");
                newContact.addData("last_name", lastName);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            // Naming rule: both names give "first last", one name gives that name, and neither
            // keeps user_id. For example, first "Ann" and last "Lee" give "Ann Lee", while last
            // "Lee" alone gives "Lee".
            if (firstName != null) {
                displayName = firstName;
            }
            if (lastName != null) {
                if (firstName != null) {
                    displayName = displayName + " " + lastName;
                } else {
                    displayName = lastName;
                }
            }
            // displayName is null only when user_id and both names are absent, in which case no
            // display name is set.
            if (displayName != null) {
                newContact.setDisplayName(displayName);
            }
            try {
                temp = entry.getString("domain_name");
                newContact.addData("domain_name", temp);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            try {
                // The phone number is always stored with type OTHER; without the field the contact
                // has no number.
                temp = entry.getString("user_phone_number");
                KandyPhoneContactRecord phoneNumber = new KandyPhoneContactRecord(temp, KandyContactRecordType.OTHER);
                newContact.addNumber(phoneNumber);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
            }
            // full_user_id is required: if it is missing, the JSONException path skips the
            // contact.
            try {
                temp = entry.getString("full_user_id");
                identifier = null;
                try {
                    // If KandyRecord rejects the value with KandyIllegalArgumentException, the
                    // error is logged and the contact is still kept, with a null server
                    // identifier.
                    identifier = new KandyRecord(temp);
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "parseResponse:  " + e.getLocalizedMessage(), e);
                }
                newContact.setServerIdentifier(identifier);
            } catch (JSONException e) {
                KandyLog.w(TAG, "parseMessages:  " + e.getLocalizedMessage());
                continue;
            } catch (IllegalArgumentException e) {
                KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
                continue;
            }

            // Reached only after full_user_id was read, so every listed contact had that field.
            contactsReturned.add(newContact);
        }

        contactsListener.onRequestSucceded(contactsReturned);
    }
}
