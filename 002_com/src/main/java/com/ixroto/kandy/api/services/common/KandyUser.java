/*
 * Plain mutable holder of one user's session data: identity, credentials, device ids, push
 * registration id, phone data and names. Setters accept any value, null included, and check
 * nothing. Every getter except getNativeDeviceId returns its field exactly as stored. The object
 * is shared by reference, so a setter called later changes what every holder of this instance
 * sees.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.device.DeviceInfoHolder;

/**
 * The logged in user as the session keeps it: ids, credentials and the access token the login
 * returns.
 */
public class KandyUser implements IKandyUser {

	private String userId;
	private String user;
	private String password;
	private String accessToken;
	/**
	 * Stored as given; unlike nativeDeviceId it has no fallback, so it reads null until set.
	 */
	private String kandyDeviceId;
	/**
	 * Null here means the device's own id is used instead; see getNativeDeviceId.
	 */
	private String nativeDeviceId;
	private String pushGCMRegistrationId;
	private String phoneNumber;
	private String virtualPhoneNumber;
	private String countryCode;
	private String firstName;
	private String lastName;
	private String email;

	@Override
	public String getUserId() { return userId; }

	public void setUserId(String userId) { this.userId = userId; }

	@Override
	public String getUser() { return user; }

	public void setUser(String user) { this.user = user; }

	@Override
	public String getPassword() { return password; }

	public void setPassword(String password) { this.password = password; }

	public String getAccessToken() { return accessToken; }

	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

	@Override
	public String getKandyDeviceId() { return kandyDeviceId; }

	public void setKandyDeviceId(String kandyDeviceId) { this.kandyDeviceId = kandyDeviceId; }

	/** The id set here, else the device's own. */
	@Override
	public String getNativeDeviceId() {
		// The fallback is read from DeviceInfoHolder on every call and never stored, so it follows
		// any change there until a non-null id is set; setting null switches back to the fallback.
		return nativeDeviceId != null ? nativeDeviceId : DeviceInfoHolder.getInstance().getDeviceInfo().getNativeDeviceId();
	}

	public void setNativeDeviceId(String nativeDeviceId) { this.nativeDeviceId = nativeDeviceId; }

	@Override
	public String getPushGCMRegistrationId() { return pushGCMRegistrationId; }

	public void setPushGCMRegistrationId(String id) { this.pushGCMRegistrationId = id; }

	@Override
	public String getPhoneNumber() { return phoneNumber; }

	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

	@Override
	public String getVirtualPhoneNumber() { return virtualPhoneNumber; }

	public void setVirtualPhoneNumber(String number) { this.virtualPhoneNumber = number; }

	@Override
	public String getCountryCode() { return countryCode; }

	public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

	@Override
	public String getFirstName() { return firstName; }

	@Override
	public String getLastName() { return lastName; }

	@Override
	public String getEmail() { return email; }
}
