/*
 * Splits an unblock response into two KandyRecord lists, the ids under success and those under
 * not_found, and passes both to a KandyUnBlockActionListener in one call. The two arrays are
 * parsed in separate try blocks, so a missing or broken success array does not affect not_found,
 * and the reverse. A null result yields two empty lists.
 */
package com.ixroto.kandy.services.addressbook.handlers;

import com.ixroto.kandy.api.services.addressbook.KandyUnBlockActionListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnblockActionResponseHandler extends BaseResponseHandler {

    private final String TAG = "KandyBlockActionResponseHandler";
	private KandyUnBlockActionListener listener;
	
	public UnblockActionResponseHandler(KandyUnBlockActionListener listener) {
		super(listener);
		this.listener = listener;
	}

	@Override
    public final void parseResponse2(JSONObject result) {
		ArrayList<KandyRecord> successRecordsList = new ArrayList<KandyRecord>();
		ArrayList<KandyRecord> unsuccessRecordsList = new ArrayList<KandyRecord>();
		
		if(result == null) {
			listener.onRequestSucceded(successRecordsList, unsuccessRecordsList);
			return;
		}
		
		JSONArray success;
        try {
            success = result.getJSONArray("success");
            for (int i=0;i < success.length();i++) {
                // Entries are plain strings. If one cannot be read as a string, the outer catch
                // ends this array's loop and keeps the records already added.
                String recordAsString = success.getString(i);
                try {
                    // A string that KandyRecord rejects is logged and left out, so the lists can
                    // hold fewer records than the response named.
                    successRecordsList.add(new KandyRecord(recordAsString));
                } catch (KandyIllegalArgumentException e) {
                	KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
				}
            }
        } catch (JSONException e) {
        	KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
        }

        JSONArray notFound;
        try {
            // The same rules apply as for success. For example, a not_found array holding one
            // valid id and one rejected id gives a second list with one element.
            notFound = result.getJSONArray("not_found");
            for (int i=0;i < notFound.length();i++) {
                String recordAsString = notFound.getString(i);
                try {
                    unsuccessRecordsList.add(new KandyRecord(recordAsString));
                } catch (KandyIllegalArgumentException e) {
                	KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
				}
            }
        } catch (JSONException e) {
        	KandyLog.e(TAG, "parseMessages:  " + e.getLocalizedMessage());
        }
		listener.onRequestSucceded(successRecordsList, unsuccessRecordsList);
	}

}
