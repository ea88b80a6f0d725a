/*
 * Callback that receives one parsed notification to act on.
 */
package com.ixroto.mobile;

interface NotificationHandler
{
    void handleNotification(NotificationData data);
}
