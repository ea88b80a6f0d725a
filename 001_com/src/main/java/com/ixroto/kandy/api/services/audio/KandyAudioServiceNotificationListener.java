package com.ixroto.kandy.api.services.audio;

import com.ixroto.kandy.api.utils.KandyError;

import java.util.ArrayList;

/**
 * Callbacks for audio route changes, registered through IKandyAudioService. In onAudioRouteChanged
 * a null error means the change succeeded.
 */
public interface KandyAudioServiceNotificationListener {
    /**
     * This method is called by Kandy mobile SDK when there is change in the
     * available audio routes
     *
     * @param availableAudioDevices - List of available audio routes at the moment in ArrayList of {@link IKandyAudioDevice}
     */

    public void onAvailableAudioRoutesChanged(ArrayList<IKandyAudioDevice> availableAudioDevices);
    /**
     * Callback which is trigger when Audio route change request is completed.
     *
     * @param audioDevice - {@link IKandyAudioDevice}
     * @param error       - null in case of Success else error as {@link KandyError}
     */
    public void onAudioRouteChanged(IKandyAudioDevice audioDevice, KandyError error);
}
