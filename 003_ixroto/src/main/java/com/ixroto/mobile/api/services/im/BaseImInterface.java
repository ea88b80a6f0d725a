/*
 * Accessors for the fields shared by incoming and outgoing instant messages: text, sender and
 * recipient addresses, client type, display names of both ends, and character set.
 */
package com.ixroto.mobile.api.services.im;

public interface BaseImInterface {

	public String getMessage();

	public void setMessage(String message);

	public String getFromAddress();

	public void setFromAddress(String fromAddress);

	public String getToAddress();

	public void setToAddress(String toAddress);

	public String getClientType();

	public void setClientType(String clientType);

	public String getOriginatorDisplayName();

	public void setOriginatorDisplayName(String originatorDisplayName);

	public String getTerminatorDisplayName();

	public void setTerminatorDisplayName(String terminatorDisplayName);

	public String getCharSet();

	public void setCharSet(String charSet);

	/**
	 * Has no setter, unlike the other fields, so each implementation decides how the remote party
	 * is obtained.
	 */
	public String getRemoteParty();

}
