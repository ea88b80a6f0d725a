package com.ixroto.kandy.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * Use helper methods to obtain instance of ConnectivityManager.
 * Use this class to check network need information such as the availability of network connectivity and
 * current network type.
 * To use this class, app must request ACCESS_NETWORK_STATE permission to detect network state.
 */
public final class NetworkReachability {

    private static final String TAG                  = "KandyReachability";

    private static NetworkReachability  instance     = null;
    /**
     * One receiver is shared by every listener. It is non-null only while registered with the
     * application context.
     */
    private NetworkStateReceiver receiver;

    private NetworkReachability() {
        
        KandyLog.d(TAG, "initialize KandyReachability");
    }

    public static synchronized NetworkReachability getInstance() {

        if (instance == null) {
            instance = new NetworkReachability();
        }
        return instance;
    }

    /**
     * 负责动态注册一个  对那个wifi/3/4G连接状态进行监听 的广播
     * Register for network connectivity changes.
     * 
     * @param networkConnectivityListener
     */
    public final void addListener(final NetworkChangeListener networkConnectivityListener) {

        KandyLog.d(TAG, "registerNetwortConnectivityChangesListener:  ");
        // The broadcast receiver is registered only for the first listener; later listeners join
        // the existing receiver's set.
        if (receiver == null) {
            receiver = new NetworkStateReceiver();
            receiver.addListener(networkConnectivityListener);
            final IntentFilter intentFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            Kandy.getApplicationContext().registerReceiver(receiver, intentFilter);
        }
        else {
            receiver.addListener(networkConnectivityListener);
        }
    }

    /**
     * Unregister for network connectivity changes
     * 
     * @param networkConnectivityListener
     */
    public final void removeListener(final NetworkChangeListener networkConnectivityListener) {

        KandyLog.d(TAG, "unregisterNetwortConnectivityChangesListener:  ");
        
        // Removing the last listener unregisters and drops the receiver; other listeners keep
        // getting events. The next addListener starts a new receiver with an empty
        // set.
        if (receiver != null) {
            receiver.removeListener(networkConnectivityListener);
            if (receiver.hasListeners()) {
                return;
            }
            try {
                Kandy.getApplicationContext().unregisterReceiver(receiver);
            }
            catch (final IllegalArgumentException illegalArgumentException) {
                // Tolerates a receiver that the context no longer has registered.
                KandyLog.w(TAG,
                        "unregisterNetwortConnectivityChangesListener:  reciver was not registered");
            }
            receiver = null;
        }
    }

    /**
     * 判断当前网络连接状态：连接还是断开
     * 当连接时：返回当前的网络类型
     * Return the current network type.
     */
    public static ConnectionType getConnectionType() {

        /**
         * get active network information
         */
        final NetworkInfo activeNetwork = getActiveNetworkInfo2(Kandy.getApplicationContext());
        
        /**
         * 当前网络连接状态：无连接
         */
        if (activeNetwork == null) return ConnectionType.NONE;

        /**
         * 当前网络连接状态：断开
         */
        if (!activeNetwork.isConnectedOrConnecting()) return ConnectionType.NONE;
        
        /**
         * 当前网络连接状态：已连接上
         * 进一步判断当前网络类型：wifi or 3/4G
         */
        switch (activeNetwork.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return ConnectionType.WIFI;
        case ConnectivityManager.TYPE_MOBILE:
            return ConnectionType.MOBILE;
        // Connected networks of any other type, such as ethernet, are reported as NONE, the same
        // as no network.
        default:
            return ConnectionType.NONE;
        }
    }


    /**
     * Returns null when there is no default network. Needs the ACCESS_NETWORK_STATE permission.
     */
    public static NetworkInfo getActiveNetworkInfo2(final Context context) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

}
