/*
 * Collects name-value pairs in insertion order and renders them as a UTF-8 form-encoded query
 * string; for example key a b and n 5 become key=a+b&n=5.
 */
package com.ixroto.kandy.http;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class QueryParams {

    private ArrayList<NameValuePair> params;

    /**
     * The list is created on the first add; duplicate names are kept, and getParam returns the
     * first match.
     */
    public void add(String key, String value){
        if(params == null){
            params = new ArrayList<NameValuePair>();
        }
        params.add(new BasicNameValuePair(key, value));
    }

    public void add(String key, int value) {
        add(key, Integer.toString(value));
    }

    /**
     * With no pairs added, this encodes an empty list.
     */
    public String encode(){
        return URLEncodedUtils.format(params != null ? params : new ArrayList<NameValuePair>(), "UTF-8");
    }

    public String getParam(String key) {
        if(params != null && !TextUtils.isEmpty(key)) {
            for (NameValuePair param : params) {
                if (key.equals(param.getName())) {
                    return param.getValue();
                }
            }
        }
        return null;
    }
}
