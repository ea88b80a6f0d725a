/*
 * The two states the network watcher reports: no active connection, or a connected one.
 */
package com.ixroto.mobile;

enum NetworkReachability
{
    NotReachable, Reachable
}
