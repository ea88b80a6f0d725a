/*
 * Adapts a KandyResponseListener to a ResponseHandler: every parsed JSON response, whatever its
 * content, is reported to the listener as plain success.
 */
package com.ixroto.kandy.account;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.base.ResponseHandler;

import org.json.JSONObject;

class ListenerResponseHandler extends ResponseHandler {

	KandyResponseListener listener;

	ListenerResponseHandler(KandyResponseListener listener) {
		super(listener);
		this.listener = listener;
	}
	
	@Override
	public void parseResponse(JSONObject response) {
		listener.onRequestSucceded();
	}

}
