/*
 * Supplies device identity values: model, OS release, package name, a fixed platform name and a
 * persistent device id. The id is chosen once and cached in Preferences. Later calls, and later
 * runs while that preference survives, return the same value.
 */
package com.ixroto.kandy.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.storage.Preferences;

import java.util.UUID;

public class DeviceInfoImpl implements DeviceInfo {
    private static final String TAG = DeviceInfoImpl.class.getSimpleName();

    /**
     * Tries the candidates in order: stored id, telephony device id, Wi-Fi MAC address, then a
     * random UUID. The first non-empty candidate is stored under KEY_NATIVE_DEVICE_ID and
     * returned. The stored value is checked first, so a UUID generated once keeps being reused
     * even if a hardware id becomes available later.
     */
    @Override
    public String getNativeDeviceId() {
        KandyLog.d(TAG, "getNativeDeviceId: ");

        String nativeDeviceId = Preferences.getInstance().getString(Preferences.KEY_NATIVE_DEVICE_ID, null);
        if (isNotEmpty(nativeDeviceId)) {
            KandyLog.d(TAG, "getNativeDeviceId:  loaded from local storage: " + nativeDeviceId);
            return nativeDeviceId;
        } // otherwise do the whole routine to obtain unique device Id

        Context context = Kandy.getApplicationContext();

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // try to get IMEI
        String deviceId = tm.getDeviceId();
        if (isNotEmpty(deviceId)) {
            KandyLog.d(TAG, "getNativeDeviceId:  use TelephonyManager as device Id: " + deviceId);
            Preferences.getInstance().putString(Preferences.KEY_NATIVE_DEVICE_ID, deviceId);
            return deviceId;
        }

        WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);

        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        // try to get MAC address
        String macAddress = wifiInf.getMacAddress();
        // The MAC is rejected when it is empty or equals this exact string, and control then falls
        // through to UUID generation.
        if (isNotEmpty(macAddress) && !"02:00:00:00:00:00".equals(macAddress)) {
            KandyLog.d(TAG, "getNativeDeviceId:  use WifiManager MAC address as device Id: " + macAddress);
            Preferences.getInstance().putString(Preferences.KEY_NATIVE_DEVICE_ID, macAddress);
            return macAddress;
        }

        String randomDeviceId = UUID.randomUUID().toString();
        KandyLog.d(TAG, "getNativeDeviceId: generate random UUID: " + randomDeviceId);
        Preferences.getInstance().putString(Preferences.KEY_NATIVE_DEVICE_ID, randomDeviceId);
        return randomDeviceId;
    }

    /**
     * True for a non-null string of non-zero length.
     */
    private boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    @Override
    public String getModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getPackageName2() {
        return Kandy.getApplicationContext().getPackageName();
    }

    @Override
    public String getPlatform() {
        return "android";
    }

}
