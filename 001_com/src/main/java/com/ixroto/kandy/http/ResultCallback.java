/*
 * Callback that receives a JSON response and may throw IOException.
 */
package com.ixroto.kandy.http;

import java.io.IOException;

import org.json.JSONObject;

public interface ResultCallback {
    public void onResult(JSONObject response) throws IOException;
}
