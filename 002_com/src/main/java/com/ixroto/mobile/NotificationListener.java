/*
 * Receives status changes and raw message text from a notification transport or component.
 */
package com.ixroto.mobile;

interface NotificationListener
{
    void onNotificationStatusChanged(NotificationComponent component, NotificationStatus status);

    void onMessageReceived(String message);
}
