/*
 * Turns a domain directory response into KandyContact objects and hands the list to a
 * KandyContactsListener. Each entry of the contacts array is read field by field. A missing
 * optional field is logged and skipped. A missing full_user_id, or a user_profile that is not an
 * object, drops the whole entry. A null result or a missing contacts array still reaches the
 * listener as an empty list.
 */
package com.ixroto.kandy.services.addressbook.handlers;

import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.KandyContact;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DomainAddressBookResponseHandler extends BaseResponseHandler {

	/**
	 * Typed reference used for the onRequestSucceded call that delivers the contact list.
	 */
	KandyContactsListener listener;
	
	public DomainAddressBookResponseHandler(KandyContactsListener listener) {
		super(listener);
		this.listener = listener;
	}
	
	@Override
	public final void parseResponse2(JSONObject result) {
		// A raw list filled with KandyContact objects and passed to the listener as is, even when
		// it is empty.
		ArrayList contacts = new ArrayList<>();
		
		if(result == null) {
			listener.onRequestSucceded(contacts);
            return;
		}

        JSONArray contactsJson;
        try {
            // getJSONArray throws when the key is missing or is not an array. That case is
            // reported as a success with no contacts, not as a failure.
            contactsJson = result.getJSONArray("contacts");
        } catch (JSONException e) {
        	KandyLog.e("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
            listener.onRequestSucceded(contacts);
            return;
        }

        if(contactsJson.length() > 0) {

            for(int i=0; i < contactsJson.length(); i++) {

                JSONObject contactFromJason;
                try {
                    // An element that is not a JSON object is logged and skipped, and the rest of
                    // the array is still read.
                    contactFromJason = contactsJson.getJSONObject(i);
                } catch (JSONException e) {
                	KandyLog.e("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                    continue;
                }

                KandyContact contact = new KandyContact();

                //Set the display name
                String firstName = null, lastName = null;
                String contactDisplayName = null;
                try {
                    // user_id is only the fallback display name. It is replaced below when a first
                    // or last name is present.
                    contactDisplayName = contactFromJason.getString("user_id");
                    contact.setDisplayName(contactDisplayName);
                } catch (JSONException e) {
                	KandyLog.w("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                }


                try {
                    firstName = contactFromJason.getString("user_first_name");
                    // The raw name parts are also stored as contact data under first_name and
                    // last_name.
                    contact.addData("first_name", firstName);
                } catch (JSONException e) {
                	KandyLog.w("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                }

                try {
                    lastName = contactFromJason.getString("user_last_name");
                    contact.addData("last_name", lastName);
                } catch (JSONException e) {
                	KandyLog.w("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                }

                // A first name replaces the user_id. A last name is then appended after a space to
                // the first name, or replaces the user_id when there is none. For example, user_id
                // "u1" with first "Ann" and last "Lee" gives "Ann Lee". With no first name it gives
                // "Lee".
                if (firstName != null){
                    contactDisplayName = firstName;
                }

                if (lastName != null){
                    if (firstName != null){
                        contactDisplayName = contactDisplayName + " " + lastName;
                    } else {
                        contactDisplayName = lastName;
                    }
                }

                if (contactDisplayName != null){
                    contact.setDisplayName(contactDisplayName);
                }

                try {
                    // Optional: a missing domain_name only leaves that data key unset.
                    contact.addData("domain_name", contactFromJason.getString("domain_name"));
                } catch (JSONException e) {
                	KandyLog.w("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                }

                try {
                    String number = contactFromJason.getString("user_phone_number");
                    // Every phone number read here is recorded with record type OTHER.
                    contact.addNumber(new KandyPhoneContactRecord(number, KandyContactRecordType.OTHER));
                } catch (JSONException e) {
                	KandyLog.w("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                }

                try {
                    // full_user_id is required. Without it, the continue below skips the entry,
                    // even though fields such as the display name were already set on the contact
                    // that is thrown away.
                    String userId = contactFromJason.getString("full_user_id");
                    KandyRecord record = null;
                    try {
                        // If KandyRecord rejects the id, the error is logged, the server
                        // identifier is set to null, and the contact is still added.
                        record = new KandyRecord(userId);
                    } catch (KandyIllegalArgumentException e) {
                        KandyLog.e("KandyDomainAddressBookHandler", "parseResponse:  " + e.getLocalizedMessage(), e);
                    }
                    contact.setServerIdentifier(record);

                } catch (JSONException e) {
                	KandyLog.w("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                    continue; // if this entry is invalid, server identifier must exist.
                } catch (IllegalArgumentException e) {
                	KandyLog.e("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                    continue;
                }

                // Check if the user profile params exists, if yes then set the profile params in
                // KandyContact object.
                if(contactFromJason.has("user_profile")) {
                    JSONObject userProfileJson;
                    try {
                        // has() only proves the key exists. A value that is not an object drops
                        // the entire contact, not just its profile.
                        userProfileJson = contactFromJason.getJSONObject("user_profile");
                    } catch (JSONException e) {
                    	KandyLog.w("KandyDomainAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                        continue;
                    }

                    KandyUserProfileParams userProfileParams = new KandyUserProfileParams();
                    userProfileParams.initFromJson(userProfileJson);
                    contact.setUserProfileParams(userProfileParams);
                }

                // Only entries that passed the full_user_id and user_profile checks reach the
                // list.
                contacts.add(contact);

            }
        } else {
            // An empty array is not an error, and the listener still receives the empty list
            // below.
            KandyLog.d("KandyDomainAddressBookHandler", "parseMessages:  no contacts returned");
        }
		listener.onRequestSucceded(contacts);
	}
}
