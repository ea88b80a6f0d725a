/*
 * Collects HTTP name/value pairs in insertion order. getParams hands back the same mutable list
 * that both add methods append to.
 */
package com.ixroto.mobile.core.restmanager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RestRequestHttpParameters {
    private List<BasicNameValuePair> httpParameters = new ArrayList<BasicNameValuePair>();

    public List<BasicNameValuePair> getParams() {
        return httpParameters;
    }

    public void addHttpParameter(BasicNameValuePair value) {
        this.httpParameters.add(value);
    }

    /**
     * Duplicate names are kept: each call appends another pair rather than replacing one.
     */
    public void addHttpParameter(String name, String value) {
        BasicNameValuePair pair = new BasicNameValuePair(name, value);
        httpParameters.add(pair);
    }
}
