package com.ixroto.kandy.api.services.common;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.storage.PreferenceStore;

public class KandyDomain implements IKandyDomain {

    private static final String TAG = KandyDomain.class.getSimpleName();
    private String apiKey;
    private String apiSecret;
    private String accessToken;
    private String name;
    private String imageURL;

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.common.IKandyDomain#getApiKey()
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * Method to set the API key for the domain.
     *
     * @param apiKey the apiKey to set
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.common.IKandyDomain#getApiSecret()
     */
    public String getApiSecret() {
        return apiSecret;
    }

    /**
     * Method to set the API secret for the domain.
     *
     * @param apiSecret the apiSecret to set
     */
    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.api.services.common.IKandyDomain#getAccessToken()
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Method to set the access token for the domain.
     *
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        // A non-empty cached field wins. Otherwise the value saved under domainName in
        // PreferenceStore is read, with the null or empty field as the fallback.
        if (!TextUtils.isEmpty(name)) {
            KandyLog.d(TAG, "getName: from cache");
            return name;
        } else {
            KandyLog.d(TAG, "getName: from SP");
            return PreferenceStore.getInstance().getString("domainName", name);
        }
    }

    /**
     * Method to set the domain name.
     *
     * @param name The new value of domain name
     */
    public void setName(String name) {
        this.name = name;
        // A null or empty name updates only the field. The stored preference keeps its last
        // non-empty value, which getName then returns.
        if (!TextUtils.isEmpty(name)) {
            KandyLog.d(TAG, "setName: name: " + name);
            PreferenceStore.getInstance().putString("domainName", name);
        }
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * Method to set the domain image URL.
     *
     * @param imageURL The new value of domain image URL
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

}
