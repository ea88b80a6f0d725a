/*
 * Collects name/value pairs in insertion order for a GET request; duplicate names are kept, and
 * getParams returns the live list, so later additions remain visible to anyone holding it.
 */
package com.ixroto.mobile.core.RestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RestRequestHttpParameters {
    private List<BasicNameValuePair> httpParameters;

    public RestRequestHttpParameters() {
        httpParameters = new ArrayList<BasicNameValuePair>();
    }

    public List<BasicNameValuePair> getParams() {
        return httpParameters;
    }

    public void addHttpParameter(BasicNameValuePair item) {
        httpParameters.add(item);
    }

    public void addHttpParameter(String key, String value) {
        httpParameters.add(new BasicNameValuePair(key, value));
    }
}
