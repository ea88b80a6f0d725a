package com.ixroto.kandy.device;

/**
 * Device facts reported by the SDK.
 */
public interface DeviceInfo {

	/**
	 * Method returns IMEI, MAC address or some specially generated deviceId
	 */
	public String getNativeDeviceId();

	public String getModel();

	public String getOsVersion();

	public String getPackageName2();

	/**
	 * Platform label. DeviceInfoImpl always returns the fixed value "android".
	 */
	public String getPlatform();

}
