/*
 * Holds a subscription request's settings (expiry, service names, notification type) and turns
 * them into a nested JSON body. The setters fill the fields, and getJsonObject then reads them
 * through the getters. Both the service list and the notification type must therefore be set
 * before the JSON is built. Services are stored as their enum toString values, with duplicates
 * dropped.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParameters implements SubscriptionParametersInterface {
    private int expireTime;
    private List<String> services;
    private Constants.NotificationType notificationType;

    /**
     * Builds {"subscribeRequest": {...}} with expires, service, localization and notificationType.
     * pollingTimer and useTurn are added only in their own cases.
     */
    @Override
    public JSONObject getJsonObject() throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject subscribeRequest = new JSONObject();

        JSONArray servicesArray = new JSONArray();
        // Copies the names in the order setServices kept them; the list is null until setServices
        // has received a non-null array.
        for (String s : getServices()) {
            servicesArray.put(s);
        }

        subscribeRequest.put("expires", getExpireTime());
        subscribeRequest.put("service", servicesArray);
        subscribeRequest.put("localization",
                LocalizationUtility.getDefaultLocalization());

        subscribeRequest.put("notificationType", getNotificationType().toString());
        // parameters for LongPolling notification
        if (getNotificationType().equals(Constants.NotificationType.LongPolling)) {
            // The fixed value 30 is sent only for LongPolling; other types get no pollingTimer
            // key.
            subscribeRequest.put("pollingTimer", 30);
        }

        if (Config.requestTurnCredential()) {
            // The flag is sent as the string "true", not a JSON boolean, and the key is omitted
            // otherwise.
            subscribeRequest.put("useTurn", "true");
        }

        result.put("subscribeRequest", subscribeRequest);

        return result;
    }

    /**
     * @return the expiredTime
     */
    @Override
    public int getExpireTime() {
        return expireTime;
    }

    /**
     * @param expireTime
     *            the expiredTime to set
     */
    @Override
    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * @return the services
     */
    @Override
    public List<String> getServices() {
        return services;
    }

    /**
     * @param services
     *            the services to set
     */
    @Override
    public void setServices(Constants.SubscribeServices[] services) {
        // A null array leaves any earlier list in place; otherwise a fresh list replaces it, so
        // repeated calls do not accumulate.
        if (services != null) {
            this.services = new ArrayList<String>();
            for (Constants.SubscribeServices service : services) {
                // Duplicates are skipped by string value, keeping the first-seen order: [A, B, A]
                // gives ["A", "B"].
                if (!this.services.contains(service.toString())) {
                    this.services.add(service.toString());
                }
            }
        }

    }

    /**
     * @return the notificationType
     */
    @Override
    public Constants.NotificationType getNotificationType() {
        return notificationType;
    }

    /**
     * @param notificationType
     *            the notificationType to set
     */
    @Override
    public void setNotificationType(Constants.NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public String toString() {
        return "SubscriptionParameters [expireTime=" + expireTime
                + ", services=" + services + ", notificationType="
                + notificationType + "]";
    }
}
