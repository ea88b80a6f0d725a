/*
 * Builds the JSON body of a subscribe request from the service names and expiry held here, plus
 * settings read from Config and LocalizationUtility. Callers fill the object through setServices
 * and setExpireTime. They then call getJsonObject for a first subscription or
 * getJsonObjectForReSubscribeRequest for a renewal. Both return the same subscribeRequest object,
 * except that only the first can add the useTurn flag. Services are stored as strings and turned
 * back into enum values on demand.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.implementation.utilities.LocalizationUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParameters implements SubscriptionParametersInterface {

    /**
     * Holds each service's toString value in first-seen order without duplicates; it starts empty,
     * so the JSON methods send an empty service array if setServices was never called.
     */
    private List<String> services = new ArrayList<String>();
    private int expireTime;
    private Constants.NotificationType notificationType;
    
    /**
     * Nests every field under one key, giving a shape like
     * {"subscribeRequest":{"expires":...,"service":[...],...}}.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject subscribeRequest = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        
        for(String service : getServices()) {
            jsonArray.put(service);
        }
        
        subscribeRequest.put("expires", getExpireTime());
        subscribeRequest.put("service", jsonArray);
        subscribeRequest.put("localization", LocalizationUtility.getDefaultLocalization());
        // The notification type sent is Config's value, not this object's notificationType field.
        subscribeRequest.put("notificationType", Config.notificationType.toString());
                
        // The supported key is left out rather than sent empty when SupportedFeatures found no
        // register features, for example when no entry contained RINGING_FEEDBACK.
        if (!Config.supportedFeatures.getRegisterFeatures().isEmpty()) {
            subscribeRequest.put("supported", new JSONArray(Config.supportedFeatures.getRegisterFeatures()));
        }
        
        // Only long polling adds pollingTimer, always with the fixed value 30.
        if(Config.notificationType.equals(Constants.NotificationType.LongPolling)) {
            subscribeRequest.put("pollingTimer", 30);
        }
        
        
        // The value is the string "true", not a JSON boolean.
        if(Config.requestTurnCredential()) {
            subscribeRequest.put("useTurn", "true");
        }
        
        json.put("subscribeRequest", subscribeRequest);
        return json;
    }
    
    /**
     * Same payload as getJsonObject, except that useTurn is never added.
     */
    public JSONObject getJsonObjectForReSubscribeRequest() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject subscribeRequest = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        
        for(String service : getServices()) {
            jsonArray.put(service);
        }
        
        subscribeRequest.put("expires", getExpireTime());
        subscribeRequest.put("service", jsonArray);
        subscribeRequest.put("localization", LocalizationUtility.getDefaultLocalization());
        subscribeRequest.put("notificationType", Config.notificationType.toString());
                
        if (!Config.supportedFeatures.getRegisterFeatures().isEmpty()) {
            subscribeRequest.put("supported", new JSONArray(Config.supportedFeatures.getRegisterFeatures()));
        }
        
        if(Config.notificationType.equals(Constants.NotificationType.LongPolling)) {
            subscribeRequest.put("pollingTimer", 30);
        }
        
        json.put("subscribeRequest", subscribeRequest);
        return json;
    }

    
    public int getExpireTime() {
        return expireTime;
    }
    
    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }
    
    /**
     * Returns the live list, so changes a caller makes to it show up in later JSON output.
     */
    public List<String> getServices() {
        return services;
    }

    /**
     * A null array keeps the current list; otherwise the list is replaced and repeats are dropped,
     * so [IM, Call, IM] stores two names, IM then Call.
     */
    public void setServices(Constants.SubscribeServices[] servicesArr) {

        if (servicesArr != null) {
            services = new ArrayList<String>();
            for (Constants.SubscribeServices service : servicesArr) {
                if (!services.contains(service.toString())) {
                    services.add(service.toString());
                }
            }

        }
    }
    
    /**
     * Converts through valueOf in stored order, giving an array exactly as long as the list.
     */
    public Constants.SubscribeServices[] getServicesAsArray() {
        Constants.SubscribeServices[] subscribeServices = new Constants.SubscribeServices[this.services.size()];
        
        int i = 0;
        for (String service : this.services) {
            subscribeServices[i++] = valueOf(service);
        }
        
        return subscribeServices;
    }
    
    /**
     * Matches by toString value against four services; any other name falls back to Call, so the
     * result is never null.
     */
    private Constants.SubscribeServices valueOf(String name)
    {
        Constants.SubscribeServices service = Constants.SubscribeServices.Call;
        
        if(name.equals(Constants.SubscribeServices.Call.toString())) {
            service = Constants.SubscribeServices.Call;
        } else if(name.equals(Constants.SubscribeServices.CallMe.toString())) {
            service = Constants.SubscribeServices.CallMe;
        } else if(name.equals(Constants.SubscribeServices.IM.toString())) {
            service = Constants.SubscribeServices.IM;
        } else if(name.equals(Constants.SubscribeServices.Presence.toString())) {
            service = Constants.SubscribeServices.Presence;
        }
        
        return service;
    }

    public Constants.NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(Constants.NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SubscriptionParameters [expireTime=");
        builder.append(expireTime);
        builder.append(", services=");
        builder.append(services);
        builder.append(", notificationType=");
        builder.append(notificationType);
        builder.append("]");
        return builder.toString();
    }
}
