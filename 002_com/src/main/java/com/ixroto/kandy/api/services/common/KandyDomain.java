package com.ixroto.kandy.api.services.common;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.storage.Preferences;

/**
 * See interface {@link IKandyDomain} for documentation.
 */
public class KandyDomain implements IKandyDomain {

	private static final String TAG = KandyDomain.class.getSimpleName();
	
	/**Secure your client.*/
	private String apiKey;
	/**Secure your client.*/
	private String apiSecret;
	/**Secure your client.*/
	private String accessToken;

	private String name;

	private String imageURL;


	@Override
	public String getApiKey() {
		return this.apiKey;
	}

	/**Set the domain apikey.*/
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	@Override
	public String getApiSecret() {
		return this.apiSecret;
	}

	/**Set the domain apisecret.*/
	public void setApiSecret(String apiSecret) {
		this.apiSecret = apiSecret;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	/**Set the domain token.*/
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String getName() {
		// A non-empty cached name wins. Otherwise the stored "domainName" is read, with the null
		// or empty field as the fallback.
		if(!TextUtils.isEmpty(this.name)){
			KandyLog.d(TAG, "getName: from cache");
			return this.name;
		}
		KandyLog.d(TAG, "getName: from SP");
		
			return Preferences.getInstance().getString("domainName", this.name);
		
	}

	/**Set domain name.*/
	public void setName(String name) {
		// The field is always overwritten, but a null or empty name is not persisted. A later
		// getName then still returns the previously stored name.
		this.name = name;
		if(!TextUtils.isEmpty(name)){
			KandyLog.d(TAG, "setName: name: " + name );

			Preferences.getInstance().putString("domainName", name);
		}
	}

	public String getImageURL() {
		return this.imageURL;
	}

	/**Set the domain's image url.*/
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
