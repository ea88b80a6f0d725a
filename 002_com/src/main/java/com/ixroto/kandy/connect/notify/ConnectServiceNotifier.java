package com.ixroto.kandy.connect.notify;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyRegistrationState;
import com.ixroto.kandy.connect.service.ConnectService;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Base Implementation of {@link ConnectService} which registers and notifies the connection listeners.
 */

public abstract class ConnectServiceNotifier implements
        KandyConnectServiceNotificationListener, ConnectService {

    /**
     * The listeners notified by the {@link KandyConnectServiceNotificationListener} methods of this class. Listeners
     * are registered via the {@link #addConnectionListener} and removed via the {@link #removeConnectionListener}
     * methods in this abstract class.
     */
    protected CopyOnWriteArraySet<KandyConnectServiceNotificationListener> mConnectServiceNotificationListeners;

    /**
     * Notifies the received {@link KandyRegistrationState} to all
     * {@link KandyConnectServiceNotificationListener}
     *
     * @param registrationState registry state
     */
    @Override
    public void onRegistrationStateChanged(KandyRegistrationState registrationState) {
        // The set is created only on the first addConnectionListener, so every notification is
        // dropped until then. Iteration walks a snapshot of the CopyOnWriteArraySet. A listener
        // may add or remove listeners during its callback without ConcurrentModificationException,
        // and a listener removed mid-loop still gets the current event.
        if (mConnectServiceNotificationListeners != null) {
            // An exception from a listener leaves this loop, so listeners after it are not called
            // for this event.
            for (KandyConnectServiceNotificationListener connectNotificationListener : mConnectServiceNotificationListeners) {
                connectNotificationListener.onRegistrationStateChanged(registrationState);
            }
        }
    }

    /**
     * Notifies the received {@link KandyConnectionState} to all
     * {@link KandyConnectServiceNotificationListener}
     *
     * @param connectionState connection state
     */
    @Override
    public void onConnectionStateChanged(KandyConnectionState connectionState) {
        // Same null check and snapshot iteration as onRegistrationStateChanged.
        if (mConnectServiceNotificationListeners != null) {
            for (KandyConnectServiceNotificationListener connectNotificationListener : mConnectServiceNotificationListeners) {
                connectNotificationListener.onConnectionStateChanged(connectionState);
            }
        }
    }

    /**
     * Adds a {@link KandyConnectServiceNotificationListener} to the connection listener list
     *
     * @param connectListener some connection listener
     */
    @Override
    public final void addConnectionListener(KandyConnectServiceNotificationListener connectListener) {
        // Created lazily on the first add. Because it is a set, adding the same listener twice
        // keeps one entry, so it is notified once.
        if (mConnectServiceNotificationListeners == null) {
            mConnectServiceNotificationListeners = new CopyOnWriteArraySet<>();
        }
        mConnectServiceNotificationListeners.add(connectListener);
    }

    /**
     * Removes a {@link KandyConnectServiceNotificationListener} from the connection listener list
     *
     * @param connectListener some connection listener
     */
    @Override
    public final void removeConnectionListener(KandyConnectServiceNotificationListener connectListener) {
        // Removing before any add, or removing a listener that was never added, does nothing.
        if (mConnectServiceNotificationListeners != null) {
            mConnectServiceNotificationListeners.remove(connectListener);
        }
    }

    /**
     * Notifies the received event to all {@link KandyConnectServiceNotificationListener}
     *
     * @param valid valid
     */
    @Override
    public void onInvalidUser(String valid) {
        if (mConnectServiceNotificationListeners != null) {
            for (KandyConnectServiceNotificationListener connectNotificationListener : mConnectServiceNotificationListeners) {
                connectNotificationListener.onInvalidUser(valid);
            }
        }
    }

    /**
     * Notifies the received event to all {@link KandyConnectServiceNotificationListener}
     *
     * @param sessionExpired sessionExpired
     */
    @Override
    public void onSessionExpired(String sessionExpired) {
        if (mConnectServiceNotificationListeners != null) {
            for (KandyConnectServiceNotificationListener connectNotificationListener : mConnectServiceNotificationListeners) {
                connectNotificationListener.onSessionExpired(sessionExpired);
            }
        }
    }

    /**
     * Forwards newVersion unchanged to every listener, with the same null check as the other
     * notifications.
     */
    @Override
    public void onSDKNotSupported(String newVersion) {
        if (mConnectServiceNotificationListeners != null) {
            for (KandyConnectServiceNotificationListener connectNotificationListener : mConnectServiceNotificationListeners) {
                connectNotificationListener.onSDKNotSupported(newVersion);
            }
        }
    }

    /**
     * Notifies the received certificate error to all {@link KandyConnectServiceNotificationListener}
     *
     * @param feature the received error
     */
    @Override
    public void onCertificateError(String feature) {
        if (mConnectServiceNotificationListeners != null) {
            for (KandyConnectServiceNotificationListener connectNotificationListener : mConnectServiceNotificationListeners) {
                connectNotificationListener.onCertificateError(feature);
            }
        }
    }

    /**
     * Notifies the received event to all {@link KandyConnectServiceNotificationListener}
     *
     * @param serverConfiguration the new server configuration
     */
    @Override
    public void onServerConfigurationReceived(JSONObject serverConfiguration) {
        // The same JSONObject instance goes to every listener, so changes made by one listener are
        // seen by the next.
        if (mConnectServiceNotificationListeners != null) {
            for (KandyConnectServiceNotificationListener connectNotificationListener : mConnectServiceNotificationListeners) {
                connectNotificationListener.onServerConfigurationReceived(serverConfiguration);
            }
        }
    }
}
