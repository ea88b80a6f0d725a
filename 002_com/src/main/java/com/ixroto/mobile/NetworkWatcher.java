/*
 * Watches Android connectivity broadcasts and tells a listener when reachability changes. The
 * constructor registers the receiver and dispose unregisters it. onReceive and checkReachability
 * both work out a state and pass it to updateReachability. updateReachability runs on a
 * ThreadManager thread and notifies the listener only when the state differs from the last one it
 * stored. A static disconnect time, shared by every instance, supports getOfflineDuration.
 */
package com.ixroto.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * A network watcher component
 */
final class NetworkWatcher extends BroadcastReceiver
{
    /**
     * Cleared by dispose. Updates that were already dispatched then find it null and stop after
     * recording the state.
     */
    private NetworkStatusListener listener;
    /**
     * Static, so it is shared across instances. Only a broadcast that reports no connectivity sets
     * it, and it stays 0 until then.
     */
    private static long lastDisconnectTime = 0;
    /**
     * Starts as NotReachable, so the first Reachable result is always passed on to a listener that
     * has not been disposed.
     */
    private NetworkReachability reachability = NetworkReachability.NotReachable;

    /**
     * The receiver is live as soon as it is constructed. Globals.applicationContext must already
     * be set, and dispose must be called to unregister.
     */
    NetworkWatcher(NetworkStatusListener listener)
    {
        this.listener = listener;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        Globals.applicationContext.registerReceiver(this, intentFilter);
    }

    final void dispose()
    {
        // The listener is cleared before unregistering, so a callback still in flight cannot reach
        // an owner that has already been disposed.
        listener = null;
        try
        {
            Globals.applicationContext.unregisterReceiver(this);
        }
        catch (IllegalArgumentException e)
        {
            LogManager.log(LogLevel.ERROR, "NotificationEngine.NetworkWatcher", "NetworkWatcher receiver is not registered ");
        }
    }

    /**
     * Returns the state synchronously, but any listener notification happens later on a
     * ThreadManager thread. A missing ConnectivityManager, a missing active network and a network
     * that is not connected all count as NotReachable.
     */
    final NetworkReachability checkReachability()
    {
        ConnectivityManager mgr = (ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkReachability result = NetworkReachability.NotReachable;
        if (mgr == null)
        {
            updateReachability(result);
            return result;
        }
        NetworkInfo netinfo = mgr.getActiveNetworkInfo();
        if (netinfo == null)
        {
            result = NetworkReachability.NotReachable;
        }
        else
        {
            if (netinfo.isConnected())
            {
                result = NetworkReachability.Reachable;
            }
            else
            {
                result = NetworkReachability.NotReachable;
            }
        }
        updateReachability(result);
        return result;
    }

    static String getLocalIpAddress()
    {
        try
        {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                    {
                        String ip = inetAddress.getHostAddress();
                        if (ip != null && !ip.equals("0.0.0.0"))
                        {
                            return ip;
                        }
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
        return "127.0.0.1";
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // The work is dispatched off the broadcast callback, so the system service lookups and the
        // state update do not run inside onReceive.
        ThreadManager.getInstance().dispatch(new Runnable()
        {
            public void run()
            {
                LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", String.format("Received network action : %s", intent.getAction()));

                // If the extra is absent, the default false sends the code down the "connected or
                // changed" branch, which then asks ConnectivityManager for the real state.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                if (noConnectivity)
                {
                    updateReachability(NetworkReachability.NotReachable);
                    // Recorded only on an explicit no-connectivity broadcast. A NotReachable
                    // result from the other branch does not move this time.
                    lastDisconnectTime = System.currentTimeMillis();
                }
                else
                {
                    LogManager.log(LogLevel.TRACE, "NotificationEngine.NetworkWatcher", "Internet connection is established or changed");

                    ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // When the manager is null, nothing is reported and the previous state stands.
                    if (mgr != null)
                    {
                        NetworkInfo netinfo = mgr.getActiveNetworkInfo();

                        if (netinfo != null && netinfo.isConnected())
                        {
                            updateReachability(NetworkReachability.Reachable);
                        }
                        else
                        {
                            updateReachability(NetworkReachability.NotReachable);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns 0 when NetworkUtility reports the network as available. Otherwise it returns the
     * milliseconds since the last recorded disconnect; for example, a disconnect at 1000 and a
     * current time of 6000 give 5000.
     */
    static long getOfflineDuration()
    {
        if(NetworkUtility.getInstance()!=null && NetworkUtility.getInstance().isNetworkAvailable())
        {
            return 0;
        }
        else
        {
            return System.currentTimeMillis() - lastDisconnectTime;
        }
    }

    /**
     * The comparison, the store and the listener call all happen together on a ThreadManager
     * thread. A repeated value is logged and dropped; for example, Reachable followed by Reachable
     * notifies the listener only once.
     */
    private void updateReachability(final NetworkReachability newReachability)
    {
        ThreadManager.getInstance().dispatch(new Runnable()
        {
            public void run()
            {
                if (newReachability == reachability)
                {
                    LogManager.log(LogLevel.INFO, "NotificationEngine.NetworkWatcher", "Current network is not changed, Not informing engine. Info: " + newReachability);
                    return;
                }

                LogManager.log(LogLevel.INFO, "NotificationEngine.NetworkWatcher", "Current network info: " + newReachability);
                // The state is stored even after dispose, so later calls still compare against the
                // newest value.
                reachability = newReachability;
                if (listener == null)
                {
                    LogManager.log(LogLevel.INFO, "NotificationEngine.NetworkWatcher", "Watcher already disposed");
                    return;
                }
                listener.networkStatusChanged(newReachability);
            }
        });
    }
}
