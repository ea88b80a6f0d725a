/*
 * Holds user provision data as a raw JSONObject; fromJSON logs and replaces it with the given
 * object, which getJson then returns.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONObject;

public class KandyUserProvisionData {

	private static final String TAG = KandyUserProvisionData.class.getSimpleName();
	
	public JSONObject mJson = new JSONObject();
	
	public void fromJSON(JSONObject json){
		KandyLog.d(TAG, "fromJSON: json: " + json );
		this.mJson = json;
	}
	
	public JSONObject getJson(){
		return this.mJson;
	}
}
