/*
 * Adapter exposing an AudioDevice of the mobile call service through the IKandyAudioDevice API.
 * Id, name and type name come straight from the wrapped object. isActive asks the call service for
 * its current route on every call rather than caching it.
 */
package com.ixroto.kandy.request.audio.convert;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.impl.services.call.AudioDevice;

/**
 * Kandy view of an audio route of the mobile call service.
 */
public class KandyAudioDevice implements IKandyAudioDevice {

    private final AudioDevice audioDevice;

    public KandyAudioDevice(AudioDevice audioDevice) {
        this.audioDevice = audioDevice;
    }

    public String getId() {
        return audioDevice.deviceId;
    }

    public KandyAudioDeviceType getType() {
        return KandyAudioDeviceType.fromString(audioDevice.deviceType);
    }

    public String getTypeName() {
        return audioDevice.deviceType;
    }

    public String getName() {
        return audioDevice.deviceName;
    }

    /** True when this is the route the call service uses now. */
    public boolean isActive() {
        // Looked up through ServiceProvider on each call, so the answer follows route changes
        // without any listener.
        AudioDevice active = ServiceProvider.getInstance(Kandy.getApplicationContext()).getCallService().getActiveAudioRoute();
        // Both type and id must match. String.valueOf turns a null on the active side into "null".
        // A null field on this device never matches, since equals(null) is false.
        return active != null && String.valueOf(active.deviceType).equals(audioDevice.deviceType)
                && String.valueOf(active.deviceId).equals(audioDevice.deviceId);
    }

    @Override
    public String toString() {
        return "KandyAudioDevice: " + audioDevice;
    }
}
