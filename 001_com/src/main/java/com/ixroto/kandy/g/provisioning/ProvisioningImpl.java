/*
 * Implements provisioning: requesting a validation code, validating and provisioning a number,
 * deactivating, and looking up user details and provisioning info. requestCode and getUserDetails
 * first check the session domain's API key and secret and their own arguments, failing the
 * listener with code 511 on the first bad value. They then ask the provisioning module for a
 * domain access token and make the real request only in its success callback. A token failure is
 * passed on with a "Signup failed: " prefix. deactivate logs out first and, whether logout
 * succeeds or fails, clears the session store before asking the provisioning module to deactivate.
 */
package com.ixroto.kandy.g.provisioning;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.provisioning.model.ValueHolder;
import com.ixroto.kandy.provisioning.response.DomainAccessResponseListener;

/**
 * This class is an implementation of {@linkplain IKandyProvisioning}
 */
public class ProvisioningImpl implements IKandyProvisioning {

    private final static String TAG = ProvisioningImpl.class.getSimpleName();

    private static ProvisioningImpl instance = null;

    private ProvisioningImpl() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ProvisioningImpl getInstance() {
        if (instance == null) {
            instance = new ProvisioningImpl();
        }
        return instance;

    }

    @Override
    public void requestCode(final KandyValidationMethoud validationMethoud, final String destination, final String twoLetterISOCountryCode, final KandyResponseListener listener) {
        KandyLog.d(TAG, "signup: phoneNumber: " + destination + " twoLetterISOCountryCode: " + twoLetterISOCountryCode);

        // Delegates with a null prefix, so the prefix check and padding are skipped.
        requestCode(validationMethoud, destination, twoLetterISOCountryCode, null, listener);

    }

    @Override
    public void requestCode(final KandyValidationMethoud validationMethoud, final String destination, final String twoLetterISOCountryCode,
        String callerPhonePrefix, final KandyResponseListener listener) {

        KandyLog.d(TAG, "signup: phoneNumber: " + destination + " twoLetterISOCountryCode: " + twoLetterISOCountryCode + " callerPhonePRefix: " + callerPhonePrefix);

        // The key is read through Kandy.getSession().getKandyDomain(), so both must be non-null
        // here.
        final String apiKey = Kandy.getSession().getKandyDomain().getApiKey();

        // Null and empty keys are both rejected. The secret below is checked only for null, so an
        // empty secret passes.
        if (apiKey == null || TextUtils.isEmpty(apiKey)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid apiKey: " + apiKey);
            }
            return;
        }

        final String apiSecret = Kandy.getSession().getKandyDomain().getApiSecret();

        if (apiSecret == null) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid apiSecret: " + apiSecret);
            }
            return;
        }

        // Destination and country code must be non-empty, and they are checked before the
        // validation method. A bad destination is therefore reported first.
        if (destination == null || TextUtils.isEmpty(destination)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid phone number: " + destination);
            }
            return;
        }

        if (twoLetterISOCountryCode == null || TextUtils.isEmpty(twoLetterISOCountryCode)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid two letter ISO country code: " + twoLetterISOCountryCode);
            }
            return;
        }

        if (validationMethoud == null) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid validation methoud: " + validationMethoud);
            }
            return;
        }

        // The prefix is optional. It must be all digits and at most six long; an empty string also
        // fails the regex because it needs at least one digit.
        if (callerPhonePrefix != null) {
            int length = callerPhonePrefix.length();
            if (!callerPhonePrefix.matches("[0-9]+")) {
                KandyLog.w(TAG, "requestCode: invalid paramater callerPhonePrefix: " + callerPhonePrefix);
                if (listener != null) {
                    listener.onRequestFailed(511, "Invalid caller phone prefix: " + callerPhonePrefix);
                }
                return;
            }

            if (length > 6) {
                KandyLog.w(TAG, "requestCode: invalid paramater callerPhonePrefix: " + callerPhonePrefix);
                if (listener != null) {
                    listener.onRequestFailed(511, "Invalid caller phone prefix: " + callerPhonePrefix);
                }
                return;
            }

            // pad the prefix with trailing zeros to six digits
            if (length < 6) {
                int misingZeros = 6 - length;

                for (int i = 0; i < misingZeros; i++) {
                    callerPhonePrefix = callerPhonePrefix + "0";
                }
            }
        }
        // callerPhonePrefix is reassigned above, so the padded value is copied into a final local
        // that the anonymous listener can capture.
        final String callerPhonePrefix1 = callerPhonePrefix;
        // Fetching the token is the first of two steps. The code request is sent only after the
        // token arrives.
        KandyCore.getInstance().getModules().getProvisioningModule().getDomainAccessToken(apiKey, apiSecret, new DomainAccessResponseListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null) {
                    // The same "Signup failed: " prefix is added to every token error passed to
                    // the listener.
                    listener.onRequestFailed(responseCode, "Signup failed: " + err);
                }
            }

            @Override
            public void onDomainAccessTokenReceived(ValueHolder response) {
                // The ValueHolder is not read here. The provisioning module is asked directly,
                // with the padded prefix.
                KandyCore.getInstance().getModules().getProvisioningModule().requestCode(validationMethoud, destination, twoLetterISOCountryCode, callerPhonePrefix1, listener);
            }
        });
    }

    @Override
    public void validateAndProvision(String phoneNumber, String validationCode, String twoLetterISOCountryCode, KandyValidationResponseListener callback) {

        KandyLog.d(TAG, "validation: phoneNumber: " + phoneNumber + " twoLetterISOCountryCode: " + twoLetterISOCountryCode);

        // No local checks are made; all arguments go straight to the provisioning module.
        KandyCore.getInstance().getModules().getProvisioningModule().validateAndProvision(phoneNumber, validationCode, twoLetterISOCountryCode, callback);
    }

    @Override
    public void deactivate(final KandyResponseListener listener) {

        // Logs out before deactivating. Both logout outcomes lead to the same completion step, so
        // a failed logout does not stop deactivation.
        KandyCore.getInstance().getModules().getAccessModule().logout(new KandyLogoutResponseListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.d(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);

                completeDeactivation(listener);
            }

            @Override
            public void onLogoutSucceeded() {
                KandyLog.d(TAG, "onLogoutSucceeded: ");

                completeDeactivation(listener);
            }

            // The session store is cleared before the provisioning module deactivates, and
            // deactivation results go to the caller's listener.
            private void completeDeactivation(final KandyResponseListener listener) {

                KandyCore.getInstance().getModules().getAccessModule().getSessionStore().clear();

                KandyCore.getInstance().getModules().getProvisioningModule().deactivate(listener);
            }
        });
    }

    @Override
    public void getUserDetails(final String userId, final KandyProvsionResponseListener listener) {

        final String apiKey = Kandy.getSession().getKandyDomain().getApiKey();

        // Same key and secret checks as requestCode. userId must also be non-null and non-empty.
        if (apiKey == null || TextUtils.isEmpty(apiKey)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid apiKey: " + apiKey);
            }
            return;
        }

        final String apiSecret = Kandy.getSession().getKandyDomain().getApiSecret();

        if (apiSecret == null) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid apiSecret: " + apiSecret);
            }
            return;
        }

        if (userId == null || TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onRequestFailed(511, "invalid email Address: " + userId);
            }
            return;
        }

        // Same two-step flow: a domain token first, then the lookup from the success callback.
        KandyCore.getInstance().getModules().getProvisioningModule().getDomainAccessToken(apiKey, apiSecret, new DomainAccessResponseListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null) {
                    listener.onRequestFailed(responseCode, "Signup failed: " + err);
                }
            }

            @Override
            public void onDomainAccessTokenReceived(ValueHolder response) {

                // The token response is not read; the lookup uses only userId and the listener.
                KandyCore.getInstance().getModules().getProvisioningModule().getUserDetails(userId, listener);
            }
        });
    }

    @Override
    public void getUserProvisionInfo(String twoLetterISOCountryCode, String phoneNumber, KandyProvisionInfoResponseListener callback) {
        KandyLog.d(TAG, "getUserProvisionInfo()");
        // No local checks are made; the arguments and callback go straight to the provisioning
        // module.
        KandyCore.getInstance().getModules().getProvisioningModule().getUserProvisionInfo(twoLetterISOCountryCode, phoneNumber, callback);
    }
}
