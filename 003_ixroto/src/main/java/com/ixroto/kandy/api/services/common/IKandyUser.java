package com.ixroto.kandy.api.services.common;

/**
 *
 * Describe the user structure  
 * <p>
 * Provide all user information that might be needed to perform operations. 
 */
public interface IKandyUser {
	
	/**
	 * @return the unique kandy device identifier
	 */
	String getKandyDeviceId();
	
	/**
	 * @return the native device identifier
	 */
	String getNativeDeviceId();
	
	/**
	 * @return a user id represent the user 
	 */
	String getUserId();
	
	/**@return the user */
	String getUser();
	
	/**@return the password for the user account */
	String getPassword();
	
	
	/**
	 * @return The GCM push registration ID of the device.
	 */
	String getPushGCMRegistrationId();
	
	/**
	 * @return the caller id / phone number
	 */
	String getPhoneNumber();
	
	/**
	 * @return the virtual phone number
	 */
	String getVirtualPhoneNumber();
	
	/**
	 * @return the country code
	 */
	String getCountryCode();
	
	/**
	 * 
	 * @return user first name
	 */
    public String getFirstName();

    /**
     * 
     * @return user last  name
     */
    public String getLastName();

    /**
     * 
     * @return email address
     */
    public String getEmail();

}
