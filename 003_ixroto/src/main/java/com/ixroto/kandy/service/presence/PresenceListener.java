/*
 * Bridges presence callbacks from the mobile presence service into Kandy-level notifications.
 * Presence changes are converted by PresenceMapper and handed to the base class. The outcome of
 * retrieve, start-watch and stop-watch requests goes to whichever response listener of that kind
 * is stored in this one shared instance. A callback that arrives while its listener is null is
 * dropped without notice.
 */
package com.ixroto.kandy.service.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.presence.PresenceListenerBase;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.ArrayList;
import java.util.List;

public class PresenceListener extends PresenceListenerBase implements PresenceApplicationListener {

    private static final String TAG = PresenceListener.class.getSimpleName();

    private KandyResponseListener retrieveListener;

    private KandyResponseListener startWatchListener;

    private KandyResponseListener stopWatchListener;

    private static PresenceListener instance = null;

    /**
     * Lazily creates the single shared instance; it is synchronized so two threads calling at once
     * cannot each construct one.
     */
    public static synchronized PresenceListener getInstance() {
        if(instance == null) {
            instance = new PresenceListener();
        }
        return instance;
    }

    @Override
    public void onPresenceStateChanged(PresenceInterface presence) {
        // Wraps the service presence in a view whose user comes from the normalized contact name,
        // then lets the base class notify its own listeners.
        super.onPresenceChanged(PresenceMapper.toKandyPresence(presence));
    }

    @Override
    public void retrieveFailed(MobileError mobileError) {
        if(retrieveListener != null) {
            retrieveListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
        }
    }

    @Override
    public void retrieveSucceeded() {
        if(retrieveListener != null) {
            retrieveListener.onRequestSucceded();
        }
    }

    @Override
    public void startWatchFailed(MobileError mobileError, List<String> list) {
        // The list passed with each watch outcome is ignored; only the error code and message
        // reach the listener.
        if(startWatchListener != null) {
            startWatchListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
        }
    }

    @Override
    public void startWatchSucceeded(List<String> list) {
        if(startWatchListener != null) {
            startWatchListener.onRequestSucceded();
        }
    }

    @Override
    public void stopWatchFailed(MobileError mobileError, List<String> list) {
        if(stopWatchListener != null) {
            stopWatchListener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
        }
    }

    @Override
    public void stopWatchSucceeded(List<String> list) {
        if(stopWatchListener != null) {
            stopWatchListener.onRequestSucceded();
        }
    }

    /**
     * This is currently unsupported
     */
    @Override
    public void getPresenceList(ArrayList<KandyRecord> users, KandyPresenceResponseListener listener) {
        // Callers must not route presence-list requests through this listener, since every call
        // ends in an exception.
        throw new UnsupportedOperationException();
    }

}
