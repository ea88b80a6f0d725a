/*
 * Builds a list of SyncedContact objects from the contacts array of a personal address book
 * response and delivers it to a KandySyncedContactsListener. A null result, a missing contacts
 * array and an empty array all end in the same call with an empty list.
 */
package com.ixroto.kandy.services.addressbook.handlers;

import com.ixroto.kandy.api.services.addressbook.KandySyncedContactsListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.SyncedContact;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersonalAddressBookResponseHandler extends BaseResponseHandler {
	
	KandySyncedContactsListener listener;
	
	public PersonalAddressBookResponseHandler(KandySyncedContactsListener listener) {
		super(listener);
		this.listener = listener;
	}
	
	@Override
	public final void parseResponse2(JSONObject result) {
		// A raw list that is passed to the listener unchanged on each of the four return paths.
		ArrayList contacts = new ArrayList<>();
		
		if(result == null) {
			listener.onRequestSucceded(contacts);
			return;
		}

        JSONArray contactsJson;
        try {
            contactsJson = result.getJSONArray("contacts");
        } catch (JSONException e) {
            KandyLog.e("KandyPersonalAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
            listener.onRequestSucceded(contacts);
            return;
        }

        if(contactsJson.length() <= 0) {
            KandyLog.d("KandyPersonalAddressBookHandler", "parseMessages:  no contacts returned");
            listener.onRequestSucceded(contacts);
            return;
        }

        for(int i=0; i < contactsJson.length(); i++){

            JSONObject contactFromJason;
            try {
                // An element that is not an object is logged and skipped. Later elements are still
                // read, so the list may be shorter than the array.
                contactFromJason = contactsJson.getJSONObject(i);
            } catch (JSONException e) {
            	KandyLog.e("KandyPersonalAddressBookHandler", "parseMessages:  " + e.getLocalizedMessage());
                continue;
            }

            SyncedContact contact = new SyncedContact();
            // SyncedContact.initFromJson parses each object in full. No field is checked here, so
            // every object element becomes a contact.
            contact.initFromJson(contactFromJason);
            contacts.add(contact);
        }
		listener.onRequestSucceded(contacts);
	}

}
