/*
 * Connection states a transport reports. FAILED is used when a close reason starts with
 * "Status:404 ".
 */
package com.ixroto.mobile;

enum NotificationStatus
{
    DISCONNECTED, CONNECTED, FAILED
}
