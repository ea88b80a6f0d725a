package com.ixroto.mobile.impl.services.call;

/**
 *  This class contains the audio device information in term of device name, device type and device id
 */
public class AudioDevice {

    /**  type of speaker */
    static final String SPEAKER = "Speaker";

    /**  type of earpeice */
    static final String EARPIECE = "Earpiece";

    /**  type of head phone */
    static final String HEADPHONE = "Headphone";

    /**  type of bluetooth */
    static final String BLUETOOTH = "Bluetooth";

    /**  type unknown */
    static final String UNKNOWN = "Unknown";


    /**  name of audio device */
    public String deviceName;

    /**  type of audio device */
    public String deviceType;

    /**  id of audio device */
    public String deviceId;

    /**
     * Constructs a AudioDevice object.
     *
     * @param deviceType The type of audio device
     *        SPEAKER = "Speaker";
     *        EARPIECE = "Earpiece";
     *        HEADPHONE = "Headphone";
     *        BLUETOOTH = "Bluetooth";
     * @param deviceName The name of audio device
     * @param deviceId   The ID of audio device
     */
    AudioDevice(String deviceType, String deviceName, String deviceId) {
        // The fields are public and unvalidated, so any of them may be null.
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }


    /**
     * Copy constructor.
     *
     * @param audioDevice The audioDevice copy from.
     */
    AudioDevice(AudioDevice audioDevice) {
        // The copy shares only immutable strings with the source. Reassigning a field on one does
        // not affect the other.
        this.deviceType = audioDevice.deviceType;
        this.deviceName = audioDevice.deviceName;
        this.deviceId = audioDevice.deviceId;
    }


    /**
     * Override toString() function.
     *
     * @return String object contains deviceType deviceName and deviceId.
     */
    @Override
    public  String toString() {
        // For example, type "Speaker", name "x" and id "1" give "AudioDevice :  type(Speaker)
        // name(x) id(1)", with two spaces after the colon.
        return "AudioDevice :  type(" + deviceType + ")" + " name(" + deviceName + ")" + " id(" + deviceId + ")";
    }
}
