/*
 * Holds the details returned after validation. Each field is set individually through its setter.
 * Getters are shown only for userId, userPassword, user and domainName.
 */
package com.ixroto.kandy.provisioning.model;

import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;

/**
 * POJO class that represents a response with Validation details
 * 
 */
public class ValidationResponse implements IKandyValidationResponse{
	
	/**
	 * Has a setter but no getter in this class, just like accountName.
	 */
	private String sessionToken;
	private String userId;
	private String userPassword;
	private String accountName;
	private String user;
	private String domainName;

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public String getUser() {
		return user;
	}

	public String getDomainName() {
		return domainName;
	}

}
