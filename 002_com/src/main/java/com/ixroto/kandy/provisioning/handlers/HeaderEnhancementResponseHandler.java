/*
 * Turns a header-enhancement reply into a HeaderEnhancementProvisionInfo and delivers it to the
 * listener's onRequestSucceded, but only when a listener is set. The model skips keys it cannot
 * read, so this handler has no failure path of its own.
 */
package com.ixroto.kandy.provisioning.handlers;

import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.provisioning.models.HeaderEnhancementProvisionInfo;

import org.json.JSONObject;

public final class HeaderEnhancementResponseHandler extends BaseResponseHandler {

	public HeaderEnhancementResponseHandler(KandyHeaderEnhancementProvisionInfoResponceListener listener) {
		super(listener);
	}


	@Override
	public final void parseResponse2(JSONObject result) {
		KandyLog.d("KandyProvisionInfoResponseHandler","parseResponse():");
		if (listener != null) {
			KandyLog.d("KandyProvisionInfoResponseHandler","parseResponse():onRequestSucceded()");
			HeaderEnhancementProvisionInfo  headerEnhancementProvisionInfo = new HeaderEnhancementProvisionInfo();
			// A null result still produces an info object, with false flags and null strings.
			headerEnhancementProvisionInfo.initFromJson(result);
			((KandyHeaderEnhancementProvisionInfoResponceListener) listener).onRequestSucceded(headerEnhancementProvisionInfo);
		}
	}
}
