package com.ixroto.mobile.api.utilities;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This interface contain all the methods that are supported by the subscription parameter class that are used when subscribing for 
 * a certain service. List of services can be found in 
 * SubscribeServices enum for subscription time services that SDK support
 *
 */
public interface SubscriptionParametersInterface {
	
	/**
	 * Get expiry time of subscription (if to prevent automatic unsubscribe)
	 * @return
	 */
	public int getExpireTime();

	/**
	 * Set expiry time of subscription (if to prevent automatic unsubscribe)
	 * @param expireTime
	 */
	public void setExpireTime(int expireTime);
	
	/**
	 * Get notification type  of subscription (Long Polling or Web Socket)
	 * @return
	 */
	public Constants.NotificationType getNotificationType();

	/**
	 * Set notification type (Long Polling or Web Socket)
	 * @param notificationType
	 */
	public void setNotificationType(Constants.NotificationType notificationType);

	/**
	 * Get list of services that subscription holds.
	 * @return
	 */
	public List<String> getServices();

	/**
	 * Set list of services that will be subscriped
	 * @param services
	 */
	public void setServices(Constants.SubscribeServices[] services);
	
	/**
	 * getJsonObject for Subscription params
	 */
	public JSONObject getJsonObject() throws JSONException;

}
