package com.ixroto.kandy.api.access;

import org.json.JSONObject;

/**
 * This interface provides notification regarding Kandys connection state .
 */
public interface KandyConnectServiceNotificationListener {
    /**
     * This method is called by Kandy mobile SDK when the Connection manager state
     * has been changed (i.e. logged in logged out etc)
     * 
     * @param connectionState - new state - {@link KandyConnectionState}
     */
	public void onConnectionStateChanged(KandyConnectionState connectionState);
    /**
     * This method is called by Kandy mobile SDK when the Socket manager state
     * has changed to connected
     *  
     */
	public void onSocketConnected();
	
    /**
     * This method is called by Kandy mobile SDK when the Socket manager state
     * has changed to connecting
     *  
     */
	public void onSocketConnecting();
	
    /**
     * This method is called by Kandy mobile SDK when the Socket manager state
     * has changed to disconnected
     *  
     */
	public void onSocketDisconnected();
	
    /**
     * This method is called by Kandy mobile SDK when the Socket manager state
     * has changed to failed connecting
     *  
     */
	public void onSocketFailedWithError(String error);
    /**
     * This method is called by Kandy mobile SDK when the login operation fails
     * because user does not exists.
     *  
     */
	public void onInvalidUser(String userName);
	/**
	 * This method is called by Kandy mobile SDK when the current session has
	 * reached it's timeout or killed by wrong token access
	 *  
	 */
	public void onSessionExpired(String error);
    /**
     * This method is called by Kandy mobile SDK when this SDK version is not supported any more
	 *
     */
	public void onSDKNotSupported(String error);
    /**
     * This method is called by Kandy mobile SDK when ssl certificate error occurs
	 *
     */
	public void onCertificateError(String error);
	/*
	* Received Server configuration
	*
	* */
	public void onServerConfigurationReceived(JSONObject serverConfiguration);
}
