/*
 * Lazily creates one process-wide holder through a synchronized getInstance. The holder owns a
 * single DeviceInfoImpl and hands that same DeviceInfo to every caller.
 */
package com.ixroto.kandy.device;

public class DeviceInfoHolder {
    private static final String tag = DeviceInfoHolder.class.getSimpleName();

    private DeviceInfo deviceInfo;
    private static DeviceInfoHolder instance = null;


    private DeviceInfoHolder() {
        deviceInfo = new DeviceInfoImpl();
    }

    public static synchronized DeviceInfoHolder getInstance() {
        if (instance == null) {
            instance = new DeviceInfoHolder();
        }
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

}
