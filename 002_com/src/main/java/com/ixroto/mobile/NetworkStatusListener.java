/*
 * Callback through which the network watcher reports a change in reachability to its owner.
 */
package com.ixroto.mobile;

interface NetworkStatusListener
{
    void networkStatusChanged(NetworkReachability reachability);
}
