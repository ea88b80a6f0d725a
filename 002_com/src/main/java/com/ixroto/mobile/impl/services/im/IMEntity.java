/*
 * Abstract, mutable holder for one instant message: its text, both addresses and display names,
 * client type, character set and remote party, plus the listener that reports on it. Each getter
 * returns the field as it was last set, and null before that. No setter checks or converts its
 * argument, and nothing here is synchronized.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.BaseImInterface;
import com.ixroto.mobile.api.services.im.ImApplicationListener;

/**
 * Fields shared by incoming and outgoing instant messages, and the listener told about them.
 */
public abstract class IMEntity implements BaseImInterface {

	private String message;
	private String fromAddress;
	private String toAddress;
	private String clientType;
	private String originatorDisplayName;
	private String terminatorDisplayName;
	/**
	 * Holds a charset name as plain text. Nothing here checks it against the charsets the platform
	 * knows.
	 */
	private String charSet;
	/**
	 * Stored apart from fromAddress and toAddress. Nothing here derives it from them, so it has to
	 * be set on its own.
	 */
	private String remoteParty;
	/**
	 * Held by reference. Replacing it only affects later reads through getImApplicationListener.
	 */
	private ImApplicationListener imApplicationListener;

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getFromAddress() {
		return fromAddress;
	}

	@Override
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	@Override
	public String getToAddress() {
		return toAddress;
	}

	@Override
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	@Override
	public String getClientType() {
		return clientType;
	}

	@Override
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	@Override
	public String getOriginatorDisplayName() {
		return originatorDisplayName;
	}

	@Override
	public void setOriginatorDisplayName(String originatorDisplayName) {
		this.originatorDisplayName = originatorDisplayName;
	}

	@Override
	public String getTerminatorDisplayName() {
		return terminatorDisplayName;
	}

	@Override
	public void setTerminatorDisplayName(String terminatorDisplayName) {
		this.terminatorDisplayName = terminatorDisplayName;
	}

	@Override
	public String getCharSet() {
		return charSet;
	}

	@Override
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	@Override
	public String getRemoteParty() {
		return remoteParty;
	}

	public void setRemoteParty(String remoteParty) {
		this.remoteParty = remoteParty;
	}

	public ImApplicationListener getImApplicationListener() {
		return imApplicationListener;
	}

	public void setImApplicationListener(ImApplicationListener imApplicationListener) {
		this.imApplicationListener = imApplicationListener;
	}
}
