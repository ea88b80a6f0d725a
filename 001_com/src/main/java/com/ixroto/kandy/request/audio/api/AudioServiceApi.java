/*
 * Contract for audio routing during calls. It lets callers list the usable devices, read the
 * active one, switch devices by type, and subscribe to audio notifications.
 */
package com.ixroto.kandy.request.audio.api;

import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;

import java.util.List;

public interface AudioServiceApi {

    List<IKandyAudioDevice> getAvailableDevices();

    IKandyAudioDevice getActiveDevice();

    /**
     * A device is chosen by its type rather than by a device instance, so at most one device per
     * type can be targeted.
     */
    void selectDevice(KandyAudioDeviceType type);

    void addListener(KandyAudioServiceNotificationListener listener);

    void removeListener(KandyAudioServiceNotificationListener listener);
}
