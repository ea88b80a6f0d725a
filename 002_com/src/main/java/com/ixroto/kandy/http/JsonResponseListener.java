/*
 * Callback that receives a parsed JSON response and may throw IOException.
 */
package com.ixroto.kandy.http;

import java.io.IOException;

import org.json.JSONObject;

public interface JsonResponseListener {

    public void onJsonResponse(JSONObject jsonResponse) throws IOException;
}
