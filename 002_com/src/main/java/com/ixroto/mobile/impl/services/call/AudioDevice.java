/*
 * Holds one audio device's type, name and id as public strings and formats them for logging; the
 * type constants use the same text as the KandyAudioDeviceType display names, so fromString maps
 * each of them back to its enum value.
 */
package com.ixroto.mobile.impl.services.call;

public class AudioDevice 
{
	public String deviceType;
    public String deviceName;
    public String deviceId;
    
    static final String SPEAKER = "Speaker";
    static final String EARPIECE = "Earpiece";
    static final String HEADPHONE = "Headphone";
    static final String BLUETOOTH = "Bluetooth";
    static final String UNKNOWN = "Unknown";

    AudioDevice(String deviceType, String deviceName, String deviceId) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }
    
    /**
     * Copies the three field references, so reassigning a field on either object leaves the other
     * unchanged.
     */
    AudioDevice(AudioDevice audioDevice) {
    	this.deviceType = audioDevice.deviceType;
    	this.deviceName = audioDevice.deviceName;
    	this.deviceId = audioDevice.deviceId;
    }
    
    /**
     * For example, it yields "AudioDevice :  type(Speaker) name(X) id(1)", with two spaces after
     * the colon, and a null field prints as null.
     */
    @Override
    public String toString() {
       StringBuilder buffer = new StringBuilder();

        buffer.append("AudioDevice : ");
        buffer.append(" type(").append(deviceType).append(")");
        buffer.append(" name(").append(deviceName).append(")");
        buffer.append(" id(").append(deviceId).append(")");

        return buffer.toString();
    }
}
