/*
 * Keeps request headers as an ordered list of name-value pairs that RestManager copies onto the
 * HTTP request; repeated names are kept, not replaced.
 */
package com.ixroto.mobile.core.RestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RestHeader {

	private List<BasicNameValuePair> messageHeader = new ArrayList<BasicNameValuePair>();

	public RestHeader() {
	}

	public List<BasicNameValuePair> getMessageHeader() {
		// Returns the list itself, so edits by the caller change these headers.
		return messageHeader;
	}

	public void addHeaderItem(BasicNameValuePair param) {
		messageHeader.add(param);
	}

	/** Adds a header item; a null name is stored as an empty one. */
	public void addHeaderItem(String name, String value) {
		if (name == null) {
			BasicNameValuePair headerItem = new BasicNameValuePair("", value);
			messageHeader.add(headerItem);
		} else {
			BasicNameValuePair headerItem = new BasicNameValuePair(name, value);
			messageHeader.add(headerItem);
		}
	}
}
