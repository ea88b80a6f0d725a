package com.ixroto.kandy.api.services.audio;

import java.util.List;

/**
 * Audio routing API. KandyAudioService passes every call here on to the core audio module, so
 * listeners registered through it get that module's notifications. setAudioDevice returns nothing;
 * its outcome is reported through onAudioRouteChanged.
 */
public interface IKandyAudioService {
    /**
     * Register to listen to {@code KandyAudioServiceNotificationListener}.
     * Here all application that are interested in any of the listener should
     * register their listener.
     *
     * @param listener
     *            - the {@code KandyAudioServiceNotificationListener}
     */
    public void registerNotificationListener(KandyAudioServiceNotificationListener listener);
    /**
     * Unregister from listen to {@code KandyAudioServiceNotificationListener}.
     * The application can unregister from any of the listener at any time.
     *
     * @param listener
     *            - the {@code KandyAudioServiceNotificationListener}
     */
    public void unregisterNotificationListener(KandyAudioServiceNotificationListener listener);

    /**
     * Changes the audio routing to the given device
     * @param audioDeviceType {@link KandyAudioDeviceType}
     */
    public void setAudioDevice(KandyAudioDeviceType audioDeviceType);
    /**
     * Returns the active audio device (Earpiece, Speaker, HeadPhones or BlueTooth)
     *
     * @return {@link IKandyAudioDevice}
     */
    public IKandyAudioDevice getActiveAudioDevice();

    /**
     * Returns a list of  all available audio devices
     * @return a List of {@link IKandyAudioDevice}
     */
    public List<IKandyAudioDevice> getAvailableAudioDevices();

}
