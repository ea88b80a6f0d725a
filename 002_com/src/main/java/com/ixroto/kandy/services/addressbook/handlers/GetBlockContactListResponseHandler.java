/*
 * Reads the full_user_id of each entry in blocked_contacts into a KandyRecord list and delivers it
 * to a KandyGetBlockContactListListener. Parsing errors are logged and only shorten the list,
 * which is still delivered as a success.
 */
package com.ixroto.kandy.services.addressbook.handlers;

import com.ixroto.kandy.api.services.addressbook.KandyGetBlockContactListListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetBlockContactListResponseHandler extends BaseResponseHandler{

    private final String TAG = "KandyBlockContactListResponseHandler";
	private KandyGetBlockContactListListener listener;

	public GetBlockContactListResponseHandler(KandyGetBlockContactListListener listener) {
		super(listener);
		this.listener = listener;
	}

	@Override
	public final void parseResponse2(JSONObject result) {
		ArrayList<KandyRecord> records = new ArrayList<KandyRecord>();
		
		if(result == null) {
			listener.onRequestSucceded(records);
			return;
		}

        JSONArray blockedContacts;
        try {
            // A missing blocked_contacts array, or an element that is not an object, ends parsing
            // here through the outer catch, and records already read are kept. For example, with
            // three entries where the third is not an object, the listener gets two records.
            blockedContacts = result.getJSONArray("blocked_contacts");
            for (int i=0; i<blockedContacts.length(); i++){
                JSONObject contactRecord = blockedContacts.getJSONObject(i);
                // A missing full_user_id, or one that KandyRecord rejects, only skips that one
                // entry.
                try {
                    String contactRecordToString = contactRecord.getString("full_user_id");
                    records.add(new KandyRecord(contactRecordToString));
                } catch (KandyIllegalArgumentException e) {
                	KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
				} catch (JSONException e) {
                    KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
                }
            }
        } catch (JSONException e) {
        	KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
        }

		listener.onRequestSucceded(records);
	}

}
