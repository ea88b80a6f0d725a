package com.ixroto.kandy.api.services.audio;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

/**
 * Singleton facade with no state of its own. Every method forwards to the audio module reached
 * through KandyCore.
 */
public class KandyAudioService implements IKandyAudioService {
    private static final String TAG = KandyAudioService.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static KandyAudioService sInstance = null;
    /**
     * Create internal instance of AudioService
     */
    private KandyAudioService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Get unique instance of AudioService
     *
     * @return {@link KandyAudioService}
     */
    public static synchronized KandyAudioService getInstance() {
        // Create instance of AudioService
        // to hold all state
        if (sInstance == null) {
            // getInstance is synchronized, so two threads calling it first cannot each create an
            // instance.
            sInstance = new KandyAudioService();
        }
        // Get and return instance of
        // AudioService
        return sInstance;
    }
    /**
     * Register to listen to {@code KandyAudioServiceNotificationListener}.
     * Here all application that are interested in any of the listener should
     * register their listener.
     *
     * @param listener
     *            - the {@code KandyAudioServiceNotificationListener}
     */
    public void registerNotificationListener(KandyAudioServiceNotificationListener listener) {
        // Listeners are stored by the core audio module, not here. Unregistering must go through
        // the same module to remove them.
        KandyCore.getInstance().getModules().getAudioModule().addListener(listener);
    }
    /**
     * Unregister from listen to {@code KandyAudioServiceNotificationListener}.
     * The application can unregister from any of the listener at any time.
     *
     * @param listener
     *            - the {@code KandyAudioServiceNotificationListener}
     */
    public void unregisterNotificationListener(KandyAudioServiceNotificationListener listener){
        KandyCore.getInstance().getModules().getAudioModule().removeListener(listener);
    }

    /**
     * Changes the audio routing to the given device
     * @param audioDeviceType {@link KandyAudioDeviceType}
     */
    public void setAudioDevice(KandyAudioDeviceType audioDeviceType) {
        // The result is not returned. Registered listeners hear about it through
        // onAudioRouteChanged, with a null error on success.
        KandyCore.getInstance().getModules().getAudioModule().selectDevice(audioDeviceType);
    }

    /**
     * Returns the active audio device (Earpiece, Speaker, HeadPhones or BlueTooth)
     *
     * @return {@link IKandyAudioDevice}
     */
    public IKandyAudioDevice getActiveAudioDevice() {
       return KandyCore.getInstance().getModules().getAudioModule().getActiveDevice();
    }

    /**
     * Returns a list of  all available audio devices
     * @return a List of {@link IKandyAudioDevice}
     */
    public List<IKandyAudioDevice> getAvailableAudioDevices() {
        return  KandyCore.getInstance().getModules().getAudioModule().getAvailableDevices();
    }


}
