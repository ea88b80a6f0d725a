package com.ixroto.mobile.api.services.registration;

import com.ixroto.mobile.api.utilities.Constants;

import java.util.List;

import org.json.JSONObject;

/**
 * Subscription settings, serialised through getJsonObject. Services are set as
 * Constants.SubscribeServices values but read back as plain strings, so callers must compare
 * results against strings, not enum constants. Configuration.getSubscriptionExpireTime reads
 * getExpireTime through Config.subscriptionParameters.
 */
public interface SubscriptionParametersInterface
{
    /**
     * Retrieves subscription expiration time.
     * 
     * @return The subscription expiration time.
     */
    public int getExpireTime();

    /**
     * Sets subscription expiration time.
     * 
     * @param expireTime
     *            The subscription expiration time.
     */
    public void setExpireTime(int expireTime);

    /**
     * Retrieves the list of services as type String.
     * {@link com.ixroto.mobile.api.utilities.Constants.SubscribeServices}
     * 
     * @return List of services(Strings).
     */
    public List<String> getServices();

    /**
     * Set the various supported services for subscription
     * 
     * @param services
     *            Supported services SubscribeServices
     *            {@link com.ixroto.mobile.api.utilities.Constants.SubscribeServices}
     */
    public void setServices(Constants.SubscribeServices[] services);

    /**
     * Retrieves if we had used Websocket of LongPolling.Check enum
     * {@link com.ixroto.mobile.api.utilities.Constants.NotificationType}
     * 
     * @return The notification Type.
     */
    public Constants.NotificationType getNotificationType();

    /**
     * Sets the notification type
     * 
     * @param notificationType
     *            Websocket or LongPolling
     */
    public void setNotificationType(Constants.NotificationType notificationType);

    /**
     * Returns this configurations as a JSONObject.
     * 
     * @return The configurations as a JSONObject.
     */
    public JSONObject getJsonObject();
}
