package com.ixroto.kandy.request.audio;

import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;
import com.ixroto.kandy.call.spidr.SpidrCallCoreService;
import com.ixroto.kandy.request.audio.api.AudioServiceApi;

/**
 * Listener registration goes to the SpidrCallCoreService singleton, so every audio service instance shares
 * one listener set. Subclasses supply only device queries and selection.
 */
public abstract class AbstractAudioService implements AudioServiceApi {

    @Override
    public void addListener(KandyAudioServiceNotificationListener listener) {
        SpidrCallCoreService.getInstance().addListener(listener);
    }

    @Override
    public void removeListener(KandyAudioServiceNotificationListener listener) {
        SpidrCallCoreService.getInstance().removeListener(listener);
    }
}
