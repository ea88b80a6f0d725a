/*
 * Turns a single contact JSON response into a SyncedContact filled by initFromJson and passes it
 * to a KandyContactListener.
 */
package com.ixroto.kandy.services.addressbook.handlers;

import com.ixroto.kandy.api.services.addressbook.KandyContactListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.SyncedContact;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONObject;

public final class ContactResponseHandler extends BaseResponseHandler {
	
	private KandyContactListener listener;
	
	public ContactResponseHandler(KandyContactListener listener) {
		super(listener);
		this.listener = listener;
	}
	
	@Override
	public final void parseResponse2(JSONObject result) {
		if(result == null) {
			// A null result still counts as success, but the listener gets null instead of a
			// contact, so listeners must handle null.
			listener.onRequestSucceded(null);
            KandyLog.d("KandyContactResponseHandler", ":parseResponse empty result");
            return;
		}

		SyncedContact syncedContact = new SyncedContact();
		syncedContact.initFromJson(result);
		listener.onRequestSucceded(syncedContact);
	}
	
}
