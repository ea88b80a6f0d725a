/*
 * Ordered list of query parameters for a GET request; RestManager appends them in insertion order
 * and keeps duplicate names. getParams returns the list itself, so changes made through it appear
 * in the query.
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
	
	public void addHttpParameter(BasicNameValuePair basicNameValuePair) {
		httpParameters.add(basicNameValuePair);
	}
	
	public void addHttpParameter(String name, String value) {
		httpParameters.add(new BasicNameValuePair(name, value));
	}
}
