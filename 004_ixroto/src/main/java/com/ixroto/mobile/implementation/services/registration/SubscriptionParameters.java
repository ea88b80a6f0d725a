package com.ixroto.mobile.implementation.services.registration;

import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.implementation.utilities.LocalizationUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all the subscription parameters to
 * be sent to the server for Registration.
 *
 */

public class SubscriptionParameters implements SubscriptionParametersInterface {

    /**
     * This defaults to 0, which validation rejects, so callers must set a positive expire time
     * before registering.
     */
    private int expireTime;
    private List<String> services;
    private Constants.NotificationType notificationType;

    /**
     * Returns the JSON representation of this SubscriptionParameter
     *
     * @return JSON representation of this object
     */
    @Override
    public JSONObject getJsonObject() throws JSONException {

        // Builds {"subscribeRequest": {"expires", "service", "localization", "notificationType"}},
        // plus "pollingTimer" only for LongPolling.
        JSONObject valueForTransaction = new JSONObject();
        JSONObject localValueForTransaction = new JSONObject();

        JSONArray arrayValue = new JSONArray();
        // Run this after validation: the loop reads the service list directly.
        for (String str : this.getServices()) {
            arrayValue.put(str);
        }
        localValueForTransaction.put("expires", this.getExpireTime());
        localValueForTransaction.put("service", arrayValue);
        localValueForTransaction.put("localization", LocalizationUtility.getDefaultLocalization());
        // The enum's toString result is sent as the notification type value.
        localValueForTransaction.put("notificationType", this.getNotificationType().toString());
        if (this.getNotificationType().equals(Constants.NotificationType.LongPolling)) {
            // Only LongPolling sends pollingTimer, always 30. Other types send no pollingTimer.
            int pollingTimer = 30;
            localValueForTransaction.put("pollingTimer", pollingTimer);
        }
        valueForTransaction.put("subscribeRequest", localValueForTransaction);
        return valueForTransaction;
    }


    /**
     * This method returns the expiration time set in the class.
     *
     * @return expire time(int) is returned.
     */
    @Override
    public int getExpireTime() {
        return this.expireTime;
    }

    /**
     * This method sets the expiration time.
     *
     * @param expireTime passed by application.
     */
    @Override
    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * This method returns the serive list set in the class.
     *
     * @return servivce list(list of string) is returned.
     */
    @Override
    public List<String> getServices() {
        // Returns the internal list itself, so a caller's changes show up in later requests.
        return this.services;
    }

    /**
     * This method sets the service list.
     *
     * @param service passed by application.
     */
    @Override
    public void setServices(Constants.SubscribeServices[] service) {

        // A null array leaves the current list unchanged, while a non-null one replaces it.
        // Duplicates are dropped and first-seen order is kept, e.g. [CallMe, CallMe] gives one
        // entry. An empty array gives an empty list, which validation rejects.
        if (null != service) {
            this.services = new ArrayList<String>();
            for (Constants.SubscribeServices subscribeService : service) {
                if (!services.contains(subscribeService.toString()))
                    services.add(subscribeService.toString());
            }
        }

    }


    /**
     * This method returns the notification type set in the class.
     *
     * @return notification type(NotificationType) is returned.
     */
    @Override
    public Constants.NotificationType getNotificationType() {
        return notificationType;
    }

    /**
     * This method sets the notification type.
     *
     * @param notificationType passed by application.
     */
    @Override
    public void setNotificationType(Constants.NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public String toString() {
        return "SubscriptionParameters [expireTime=" + expireTime + ", services=" + services + ", notificationType=" + notificationType + "]";
    }


}
