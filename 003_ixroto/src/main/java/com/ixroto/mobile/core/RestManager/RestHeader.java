/*
 * Collects HTTP header entries as an ordered list of name/value pairs that keeps duplicates.
 * getMessageHeader() returns the list itself, so callers see later additions.
 */
package com.ixroto.mobile.core.RestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RestHeader {

	private List<BasicNameValuePair> messageHeader = new ArrayList<BasicNameValuePair>();

	public List<BasicNameValuePair> getMessageHeader() {
		return messageHeader;
	}

	public void addHeaderItem(BasicNameValuePair headerItem) {
		messageHeader.add(headerItem);
	}

	public void addHeaderItem(String headerKey, String headerValue) {
		//null check
		if(headerKey == null)	{
			// A null key is stored as an empty name, and the value is passed through even when it
			// is null.
			messageHeader.add(new BasicNameValuePair("", headerValue));
		}
		else {
			messageHeader.add(new BasicNameValuePair(headerKey, headerValue));
		}
	}

}
