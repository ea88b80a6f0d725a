/*
 * Listens for connectivity broadcasts once registerNetworkWatcher has registered it with the
 * application context, and onReceive sorts each one into a loss or a connection. On a loss,
 * networkLostTrigger records the time, calls the NotificationEngine singleton's disconnect, and
 * publishes an internetConnectionEvent "disconnected" through Publisher to the topic TopicMapper
 * gives. On a connection, a "connected" event is published only when the active network's type
 * name differs from the last one recorded, and the first connection after creation is only
 * recorded. lastKnownNetworkType belongs to each instance, while disconnectedTime is static and is
 * read by getDisconnectedTime.
 */
package com.ixroto.mobile.core.NotificationEngine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.impl.utilities.NetworkUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkWatcher extends BroadcastReceiver
{
    private IntentFilter mNetworkStateChangedFilter;
    /**
     * Holds "initial" until the first connected broadcast, "disconnected" after any loss, and
     * otherwise the type name of the last connected network. onReceive compares it with the active
     * network to decide whether to publish.
     */
    private String       lastKnownNetworkType          = initial;    // For handling different cases
    private static final String initial              = "initial";
    private static final String disconnected         = "disconnected";
    /**
     * Static, so one value is shared by every instance. It holds the epoch milliseconds of the
     * latest loss and stays 0 until a loss happens.
     */
    private static long         disconnectedTime     = 0;
    private static final String TAG                  = "Utils.NetworkWatcher";

    public NetworkWatcher()
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Network watcher is activated.");
        mNetworkStateChangedFilter = new IntentFilter();
        // The filter holds only the connectivity action, so registering with it delivers just
        // connectivity changes to onReceive.
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, String.format("Received action : %s", intent.getAction()));

        // The extra defaults to false, so a broadcast without it goes on to the active network
        // checks.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if(noConnectivity){
            //disconnected
            networkLostTrigger();
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    NetworkInfo networkInfoOfEvent = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    // A broadcast without the event's network info is ignored and leaves
                    // lastKnownNetworkType unchanged.
                    if (networkInfoOfEvent == null) {
                        return;
                    }

                    String nameOfNewNetwork = networkInfoOfEvent.getTypeName();
                    String nameOfActiveNetwork = activeNetworkInfo.getTypeName();
                    // Only a broadcast about the network that is both active and connected counts.
                    // A broadcast about another network while a different one is active does
                    // nothing.
                    if (nameOfNewNetwork.equals(nameOfActiveNetwork) && activeNetworkInfo.isConnected()) {
                        // After a loss the type is "disconnected", so reconnecting on "WIFI"
                        // passes both tests and publishes "connected". A later broadcast for
                        // "WIFI" matches the stored type and publishes nothing.
                        if (!lastKnownNetworkType.equals(initial) && !lastKnownNetworkType.equals(nameOfActiveNetwork)) {
                            // reconnected on a different network
                            LogManager.log(Constants.LogLevel.INFO, TAG, String.format("Network Changed from(%s) to(%s) ", lastKnownNetworkType, nameOfActiveNetwork));
                            lastKnownNetworkType = nameOfActiveNetwork;
                            try {
                                JSONObject notificationMessage = new JSONObject();
                                JSONObject notificationContent = new JSONObject();
                                notificationContent.put("eventType", "internetConnectionEvent");
                                notificationContent.put("internetConnectionEvent", "connected");
                                notificationMessage.put("notificationMessage", notificationContent);
                                Publisher.publishMessage(TopicMapper.getInstance().getTopicNameForEventType("internetConnectionEvent"), new NotificationData(notificationMessage));

                            } catch (JSONException | MobileException e) {
                                e.printStackTrace();
                            }
                        }

                        // On the first connected broadcast the type is only recorded and no event
                        // is published.
                        if(lastKnownNetworkType.equals(initial)) {
                            LogManager.log(Constants.LogLevel.INFO, TAG, String.format("Network type obtained as (%s)", nameOfActiveNetwork));
                            lastKnownNetworkType = nameOfActiveNetwork;
                        }
                    }
                } else {
                    LogManager.log(Constants.LogLevel.WARNING, TAG, "No active network! Connectivity manager reported with null active network.");
                    networkLostTrigger();
                }
            } else {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Can not communicate with ConnectivityManager!");
                networkLostTrigger();
            }
        }

    }

    private void networkLostTrigger() {
        LogManager.log(Constants.LogLevel.INFO, TAG, String.format("Network Changed from(%s) to(%s) ", lastKnownNetworkType, disconnected));
        lastKnownNetworkType = disconnected;

        // Each loss overwrites this time, so getDisconnectedTime measures from the most recent
        // loss.
        disconnectedTime = System.currentTimeMillis();

        if(NotificationEngine.getInstance() != null) {
            NotificationEngine.getInstance().disconnect();
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Could not communicate with NotificationEngine.");
        }

        // The disconnected event is published on both branches above. publishMessage throws
        // MobileException when the notification service binder is null, and that exception is only
        // printed.
        try {
            JSONObject notificationMessage = new JSONObject();
            JSONObject notificationContent = new JSONObject();
            notificationContent.put("eventType", "internetConnectionEvent");
            notificationContent.put("internetConnectionEvent", "disconnected");
            notificationMessage.put("notificationMessage", notificationContent);
            Publisher.publishMessage(TopicMapper.getInstance().getTopicNameForEventType("internetConnectionEvent"), new NotificationData(notificationMessage));
        } catch (JSONException | MobileException e) {
            e.printStackTrace();
        }
    }

    public void unregisterNetworkWatcher()
    {
        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here so a repeated call only logs.
            Globals.applicationContext.unregisterReceiver(this);
        }
        catch(IllegalArgumentException e)
        {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "NetworkWatcher receiver is not registered ");
        }
    }

    public void registerNetworkWatcher()
    {
        Globals.applicationContext.registerReceiver(this, mNetworkStateChangedFilter);
    }

    /**
     * Returns 0 while NetworkUtility reports a network, and otherwise the milliseconds since the
     * latest loss. For example, a loss at 1000 and a call at 4000 gives 3000. With no loss
     * recorded, disconnectedTime is 0, so the result equals the current epoch time.
     */
    public static long getDisconnectedTime() {
        if(NetworkUtility.getInstance() != null && NetworkUtility.getInstance().isNetworkAvailable())
            return 0;

        return System.currentTimeMillis() - disconnectedTime;
    }
}
