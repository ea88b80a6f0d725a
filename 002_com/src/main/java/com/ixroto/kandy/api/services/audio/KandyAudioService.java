package com.ixroto.kandy.api.services.audio;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.c.a_2;

import java.util.List;

/**
 * The implementation of the IKandyAudioService interface.
 */
public class KandyAudioService implements IKandyAudioService
{
    private final static String TAG = "KandyAudioService";

    /**
     * Created lazily by getInstance; the service keeps no other state, so every call below is
     * forwarded as is.
     */
    private static KandyAudioService sInstance = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private KandyAudioService()
    {
        KandyLog.d(TAG, "initialize KandyAudioService");
    }

    /**
     * Gets instance of KandyAudioService service.
     *
     * @return KandyAudioService instance.
     */
    public static synchronized KandyAudioService getInstance()
    {
        // Synchronized on the class, so concurrent first calls still build only one instance, and
        // every later call returns that same object.
        if (null == sInstance)
        {
            sInstance = new KandyAudioService();
        }

        return sInstance;
    }

    /**
     * Allows the application to receive notifications about changes the audio devices.
     *
     * @param listener The {@link KandyAudioServiceNotificationListener} instance.
     */
    @Override
    public void registerNotificationListener(KandyAudioServiceNotificationListener listener)
    {
        a_2.a().b().o().a(listener);
    }

    /**
     * Stops the receiving audio devices changes notifications.
     *
     * @param listener The {@link KandyAudioServiceNotificationListener} instance.
     */
    @Override
    public void unregisterNotificationListener(KandyAudioServiceNotificationListener listener)
    {
        a_2.a().b().o().b(listener);
    }

    /**
     * Sets the audio device.
     *
     * @param deviceType The audio device type which should become active.
     * @see KandyAudioDeviceType
     */
    @Override
    public void setAudioDevice(KandyAudioDeviceType deviceType)
    {
        // A null or UNKNOWN type is passed on unchanged; this class does no checking of its own.
        a_2.a().b().o().a(deviceType);
    }

    /**
     * Gets the active audio device.
     *
     * @return The {@link IKandyAudioDevice} object of active audio device.
     */
    @Override
    public IKandyAudioDevice getActiveAudioDevice()
    {
        return a_2.a().b().o().a();
    }

    /**
     * Gets the list of all available audio devices.
     *
     * @return The list of available devices.
     */
    @Override
    public List<IKandyAudioDevice> getAvailableAudioDevices()
    {
        return a_2.a().b().o().b();
    }
}
