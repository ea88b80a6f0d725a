/*
 * Receives connectivity broadcasts and passes the active NetworkInfo to each registered listener,
 * skipping an event whose network name matches the previous event's. NetworkReachability creates
 * one receiver, registers it for CONNECTIVITY_ACTION, adds and removes listeners on it, and drops
 * it once hasListeners turns false. The last NetworkInfo seen is the only state kept between
 * broadcasts.
 */
package com.ixroto.kandy.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Network state receiver will notify via listener when network state changes
 */
public final class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Active network from the previous broadcast; null before the first broadcast or after one
     * with no active network, and in either case the next event counts as a change.
     */
    NetworkInfo               lastNetworkInfo;
    private Set<NetworkChangeListener> listeners;

    public final void addListener(final NetworkChangeListener listener) {

        KandyLog.d("NetworkStateReceiver", "registerNetwortConnectivityChangesListener:  ");
        // Created on first add; as a HashSet it keeps one entry for a listener added twice, so a
        // single remove drops it.
        if (listeners == null) {
            listeners = new HashSet<NetworkChangeListener>();
        }
        listeners.add(listener);
    }

    public final void removeListener(final NetworkChangeListener listener) {

        KandyLog.d("NetworkStateReceiver", "unregisterNetwortConnectivityChangesListener:  ");
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** Whether any listener is still registered */
    public final boolean hasListeners() {
        return listeners != null && !listeners.isEmpty();
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        // Makes sure the reachability singleton exists before its static lookup is used with the
        // broadcast's context.
        NetworkReachability.getInstance();
        final NetworkInfo networkInfo = NetworkReachability.getActiveNetworkInfo2(context);

        KandyLog.d("NetworkStateReceiver", "onReceive: networkInfo: " + networkInfo);

        boolean isSameWiFiNetwork = false;
        // When the names match, listeners hear nothing, so a repeated broadcast for the same named
        // network is silent.
        isSameWiFiNetwork = isSameNetwork(networkInfo, lastNetworkInfo);
        if (isSameWiFiNetwork) {
            KandyLog.w("NetworkStateReceiver",
                    "onReceive:  ignore network change event cause we are in the same network");
        }
        else {
            /**
             * different, notify listeners
             */
            if (listeners != null) {
                KandyLog.d("NetworkStateReceiver",
                        "onReceive:  network change event received, notify listeners");
                // Listeners run on the thread that delivers the broadcast, in HashSet order, and
                // get networkInfo even when it is null because no network is active.
                for (final NetworkChangeListener listener : listeners) {
                    listener.onNetworkChanged(networkInfo);
                }
            }
        }
        // Stored whether the event was passed on or ignored, so the next comparison is always
        // against the latest broadcast.
        lastNetworkInfo = networkInfo;
    }

    private static boolean isSameNetwork(final NetworkInfo newNetworkInfo,
            final NetworkInfo currentNetworkInfo) {

        boolean isSameWiFiNetwork = false;
        KandyLog.d("NetworkStateReceiver", "isSameNetwork: newNetworkInfo");
        // Counts as the same network only when both infos exist and the new extra info is not
        // null; the names are compared ignoring case and type, so names "Net" then "NET" match,
        // while a null old name never matches.
        if (newNetworkInfo != null && currentNetworkInfo != null
                && newNetworkInfo.getExtraInfo() != null) {
            KandyLog.d("NetworkStateReceiver",
                    "isSameNetwork: newNetworkInfo: " + newNetworkInfo + " currentNetworkInfo: "
                            + currentNetworkInfo);

            /**
             * 网络的名称
             */
            final String currentName = currentNetworkInfo.getExtraInfo();
            final String newName = newNetworkInfo.getExtraInfo();
            if (newName.equalsIgnoreCase(currentName)) {
                /**
                 * 新网络==当前网络
                 */
                isSameWiFiNetwork = true;
            }
        }
        return isSameWiFiNetwork;
    }

    /**
     * Tolerates null: true for a connected or still-connecting network, false for null or a
     * disconnected one.
     */
    public static boolean isConnected(final NetworkInfo activeNetwork) {

        KandyLog.d("NetworkStateReceiver", "isConnected: activeNetwork: " + activeNetwork);
        /**
         * 如果是正在连接状态和已经连接状态,返回true
         */
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) return true;

        return false;
    }
}
