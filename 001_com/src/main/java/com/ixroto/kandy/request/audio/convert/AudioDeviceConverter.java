/*
 * Converts between the call layer's AudioDevice and the public IKandyAudioDevice. It wraps single
 * devices and lists of devices, and finds a device by KandyAudioDeviceType. Null inputs are logged
 * and return null, not an exception, except where noted below.
 */
package com.ixroto.kandy.request.audio.convert;

import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.impl.services.call.AudioDevice;

import java.util.ArrayList;

public class AudioDeviceConverter {

    private static final String TAG = AudioDeviceConverter.class.getSimpleName();

    /**
     * A null input returns null after logging; otherwise the device is wrapped in a new
     * KandyAudioDevice.
     */
    public static IKandyAudioDevice toKandyDevice(AudioDevice audioDevice) {

        if (audioDevice == null) {
            KandyLog.d(TAG, "convertAudioDeviceToKandyAudioDevice:  audioDevice = null");
            return null;
        }

        return new KandyAudioDevice(audioDevice);
    }

    /**
     * Matches when the enum constant's toString equals the device's deviceType string exactly; the
     * first match in list order wins. A null list or no match returns null. A null type throws
     * NullPointerException as soon as the list has an entry.
     */
    public static AudioDevice findDeviceByType(KandyAudioDeviceType kandyAudioDeviceType, ArrayList<AudioDevice> availableAudioDevices) {

        if (availableAudioDevices == null) {
            KandyLog.d(TAG, "getAudioDeviceByType:  availableAudioDevices = null ");
            return null;
        }

        for (int i = 0 ; i < availableAudioDevices.size() ; i++) {

            AudioDevice audioDevice = availableAudioDevices.get(i);

            if (kandyAudioDeviceType.toString().equals(audioDevice.deviceType)) {
                KandyLog.d(TAG, "getAudioDeviceByType:  audioDevice = " + audioDevice);
                return audioDevice;
            }
        }

        KandyLog.d(TAG, "getAudioDeviceByType:  the audioDeviceType " + kandyAudioDeviceType + " isnt available in " + availableAudioDevices);
        return null;
    }

    /**
     * A null list throws NullPointerException in the for-each. Null entries are dropped because
     * toKandyDevice returns null for them, so the result can be shorter than the input.
     */
    public static ArrayList<IKandyAudioDevice> toKandyDevices(ArrayList<AudioDevice> audioDevices) {
        ArrayList<IKandyAudioDevice> result = new ArrayList<IKandyAudioDevice>();

        for (AudioDevice audioDevice : audioDevices) {

            IKandyAudioDevice convertedDevice = toKandyDevice(audioDevice);

            if (convertedDevice != null) {
                result.add(convertedDevice);
            }
        }

        return result;
    }
}
