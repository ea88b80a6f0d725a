/*
 * Fans out connection and socket notifications to a set of registered listeners while itself
 * acting as one such listener, so a concrete connection class can report an event by calling its
 * own callback method and have it relayed. The listener set is created lazily by addListener and
 * stays null until then. That is why every relay method checks for null first and does nothing
 * before any listener is registered. Removal before any add is likewise a no-op. Concrete
 * subclasses still have to supply the remaining ConnectionApi operations.
 */
package com.ixroto.kandy.c.c.connection;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.c.c.connection.api.ConnectionApi;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * The Class AbstractConnectionNotifier.
 */
public abstract class AbstractConnectionNotifier
        implements KandyConnectServiceNotificationListener, ConnectionApi {


    /** The listeners. */
    protected CopyOnWriteArraySet<KandyConnectServiceNotificationListener> listeners;

    /* (non-Javadoc)
     * @see
     * com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener
     * #onConnectionStateChanged(com.ixroto.kandy.api.access.KandyConnectionState)
     */
    @Override
    public void onConnectionStateChanged(final KandyConnectionState connectionState) {
        // Each relay passes the same argument to every listener in turn on the calling thread. An
        // exception thrown by one listener leaves the rest of the snapshot unnotified.
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onConnectionStateChanged(connectionState);
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener
     * #onSocketConnected()
     */
    @Override
    public void onSocketConnected() {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSocketConnected();
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener
     * #onSocketConnecting()
     */
    @Override
    public void onSocketConnecting() {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSocketConnecting();
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener
     * #onSocketDisconnected()
     */
    @Override
    public void onSocketDisconnected() {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSocketDisconnected();
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener
     * #onSocketFailedWithError(java.lang.String)
     */
    @Override
    public void onSocketFailedWithError(final String error) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSocketFailedWithError(error);
            }
        }
    }

    /**
     * Adds the listener.
     *
     * @param listener
     *         the listener
     */
    @Override
    public void addListener(KandyConnectServiceNotificationListener listener) {
        // The set is created here on first use rather than in a constructor, so subclasses need no
        // setup step before registering.
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }

        // Set semantics apply: registering a listener equal to one already present has no effect,
        // so it is still notified only once per event.
        listeners.add(listener);
    }

    /**
     * Removes the listener.
     *
     * @param listener
     *         the listener
     */
    @Override
    public void removeListener(KandyConnectServiceNotificationListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The error-style callbacks below relay their message string unchanged to each listener,
     * behind the same null guard as the socket callbacks.
     */
    @Override
    public void onInvalidUser(String msg) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onInvalidUser(msg);
            }
        }
    }

    @Override
    public void onSessionExpired(String msg) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSessionExpired(msg);
            }
        }
    }

    @Override
    public void onSDKNotSupported(String msg) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onSDKNotSupported(msg);
            }
        }

    }

    @Override
    public void onCertificateError(String msg) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onCertificateError(msg);
            }
        }

    }

    /**
     * The configuration object is passed by reference to each listener, so all of them see the
     * same JSONObject instance.
     */
    @Override
    public void onServerConfigurationReceived(JSONObject configurationData) {
        if (listeners != null) {
            for (KandyConnectServiceNotificationListener listener : listeners) {
                listener.onServerConfigurationReceived(configurationData);
            }
        }
    }

}
