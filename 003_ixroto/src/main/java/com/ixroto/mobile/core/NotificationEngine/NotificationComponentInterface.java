/*
 * Contract for a transport component that the engine connects, disconnects and queries; the other
 * methods are callbacks for messages, errors and connection changes.
 */
package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.exception.MobileException;

public interface NotificationComponentInterface {
    
    public boolean isConnected();

    public void connect();

    public void disconnect();
    
    public void onMessageReceived(String message);
    
    void onErrorReceived(MobileException exception);
    
    public void onConnected();
    
    public void onDisconnected();
    
}
