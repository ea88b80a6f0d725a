package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a user's registration and provision state as read from a server JSON reply. Fields keep
 * their defaults (0, false, null) until fromJSON sets them.
 */
public class KandyUserProvisionInfo {
    private static final String TAG = KandyUserProvisionInfo.class.getSimpleName();
    private int mRegDevicesNumber = 0;
    private int mRegDevicesMax = 0;
    private boolean isRegistered = false;
    private boolean isAllowRegistration = false;
    private boolean isProvisioned = false;
    /**
     * Read from "is_registered" inside "provision_data". It is separate from isRegistered, which
     * comes from the same key inside "registration_data".
     */
    private boolean isProvisionRegistered = false;
    private String mUserId;
    private String mRegistrationTimestamp;
    private String mProvisionTimestamp;
    private String mModifyProvisionTimestamp;
    private String mDeprovisionTimestamp;
    private String mFirstRegistrationTimestamp;
    private String mDeactivateTimestamp;

    /**
     * The millisecond fields are read from their own "_millis" keys. They are never derived from
     * the string timestamps, so the two forms can disagree.
     */
    private long mRegistrationTimestampMillis;
    private long mProvisionTimestampMillis;
    private long mModifyProvisionTimestampMillis;
    private long mDeprovisionTimestampMillis;
    private long mFirstRegistrationTimestampMillis;
    private long mDeactivateTimestampMillis;

    private JSONObject mUserData;
    private JSONObject mProvisionData;

    private String mLastRegisteredDeviceName;

    /**
     * Return the number of the devices that already registered
     *
     * @return the number of the devices that already registered
     */
    public int getNumberOfRegisteredDevices() {
        return mRegDevicesNumber;
    }

    /**
     * Return the maximum number of devices that allowed to register
     *
     * @return the maximum number of devices that allowed to register
     */
    public int getMaxNumberOfRegisteredDevices() {
        return mRegDevicesMax;
    }

    /**
     * Check if the user is registered
     *
     * @return true if the user is registered
     */
    public boolean isUserRegistered() {
        return isRegistered;
    }

    /**
     * Check if registration to the user allowed
     *
     * @return true if registration to the user allowed
     */
    public boolean isRegistrationAllowed() {
        return isAllowRegistration;
    }

    /**
     * Check if provision of the user's data done
     *
     * @return true if provision of the user's data done
     */
    public boolean isUserProvisioned() {
        return isProvisioned;
    }

    /**
     * Check if the provision data marks the user as registered
     *
     * @return true if the provision data marks the user as registered
     */
    public boolean isProvisionRegistered() {
        return isProvisionRegistered;
    }

    /**
     * Get the ID of the provisioned user
     *
     * @return the ID of the user
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * Get the timestamp of registration
     *
     * @return the timestamp of registration
     */
    public String getRegistrationTimestamp() {
        return mRegistrationTimestamp;
    }

    /**
     * Get the timestamp of registration in milliseconds
     *
     * @return the timestamp of registration in milliseconds
     */
    public long getRegistrationTimestampMillis() {
        return mRegistrationTimestampMillis;
    }

    /**
     * Get the timestamp of provision
     *
     * @return the timestamp of provision
     */
    public String getProvisionTimestamp() {
        return mProvisionTimestamp;
    }

    /**
     * Get the timestamp of provision in milliseconds
     *
     * @return the timestamp of provision in milliseconds
     */
    public long getProvisionTimestampMillis() {
        return mProvisionTimestampMillis;
    }

    /**
     * Get the timestamp of modifying the provision
     *
     * @return the timestamp of modifying the provision
     */
    public String getModifyProvisionTimestamp() {
        return mModifyProvisionTimestamp;
    }

    /**
     * Get the timestamp of modifying the provision in milliseconds
     *
     * @return the timestamp of modifying the provision in milliseconds
     */
    public long getModifyProvisionTimestampMillis() {
        return mModifyProvisionTimestampMillis;
    }

    /**
     * Get the timestamp of de-provision
     *
     * @return the timestamp of de-provision
     */
    public String getDeprovisionTimestamp() {
        return mDeprovisionTimestamp;
    }

    /**
     * Get the timestamp of de-provision in milliseconds
     *
     * @return the timestamp of de-provision in milliseconds
     */
    public long getDeprovisionTimestampMillis() {
        return mDeprovisionTimestampMillis;
    }

    /**
     * Get the timestamp of first registration
     *
     * @return the timestamp of first registration
     */
    public String getFirstRegistrationTimestamp() {
        return mFirstRegistrationTimestamp;
    }

    /**
     * Get the timestamp of first registration in milliseconds
     *
     * @return the timestamp of first registration in milliseconds
     */
    public long getFirstRegistrationTimestampMillis() {
        return mFirstRegistrationTimestampMillis;
    }

    /**
     * Get the name of last registered device
     *
     * @return the name of last registered device
     */
    public String getLastRegisteredDeviceName() {
        return mLastRegisteredDeviceName;
    }

    /**
     * Get the timestamp of de-activation
     *
     * @return the timestamp of de-activation
     */
    public String getDeactivateTimestamp() {
        return mDeactivateTimestamp;
    }

    /**
     * Get the timestamp of de-activation in milliseconds
     *
     * @return the timestamp of de-activation in milliseconds
     */
    public long getDeactivateTimestampMillis() {
        return mDeactivateTimestampMillis;
    }

    /**
     * Get the user's additional data
     *
     * @return the user's additional data, in JSON object
     */
    public JSONObject getAditionalData() {
        // Returns the "provision_data" object nested inside the outer "provision_data", not the
        // outer object itself.
        return mProvisionData;
    }

    /**
     * Get the user's data
     *
     * @return the user's data, in JSON object
     */
    public JSONObject getUserData() {
        return mUserData;
    }

    /**
     * Each key is read in its own try block. A missing or wrongly typed key only logs a warning
     * and leaves that field unchanged, and the rest are still read. Calling this twice keeps
     * earlier values for keys absent the second time. json must not be null, because only
     * JSONException is caught.
     */
    public void fromJSON(JSONObject json) {
        KandyLog.d(TAG, "fromJSON: json: " + json);

        JSONObject jRegistrationData = null;
        JSONObject jProvisionData = null;

        try {
            // If this key is missing or not an object, jRegistrationData stays null and every
            // registration field is skipped.
            jRegistrationData = json.getJSONObject("registration_data");
        } catch (JSONException e) {
            KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
        }

        if (jRegistrationData != null) {
            try {
                isRegistered = jRegistrationData.getBoolean("is_registered");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mRegistrationTimestamp = jRegistrationData.getString("registration_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mRegistrationTimestampMillis = jRegistrationData.getLong("registration_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                // getInt also accepts a numeric string and truncates a fractional number, so a
                // value like 2.7 is stored as 2.
                mRegDevicesNumber = jRegistrationData.getInt("number_of_registered_devices");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mRegDevicesMax = jRegistrationData.getInt("maximum_allowed_registered_devices");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                isAllowRegistration = jRegistrationData.getBoolean("allow_registration");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            // Read whether or not "registration_data" was present, so either half can be filled on
            // its own.
            jProvisionData = json.getJSONObject("provision_data");
        } catch (JSONException e) {
            KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
        }

        if (jProvisionData != null) {
            try {
                mUserId = jProvisionData.getString("user_id");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                isProvisioned = jProvisionData.getBoolean("is_provisioned");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mProvisionTimestamp = jProvisionData.getString("provision_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mModifyProvisionTimestamp = jProvisionData.getString("modify_provision_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mDeprovisionTimestamp = jProvisionData.getString("deprovision_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mProvisionTimestampMillis = jProvisionData.getLong("provision_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mModifyProvisionTimestampMillis = jProvisionData.getLong("modify_provision_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mDeprovisionTimestampMillis = jProvisionData.getLong("deprovision_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                // Same key name as the registration flag, but it feeds isProvisionRegistered.
                isProvisionRegistered = jProvisionData.getBoolean("is_registered");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mFirstRegistrationTimestamp = jProvisionData.getString("first_registration_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mFirstRegistrationTimestampMillis = jProvisionData.getLong("first_registration_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mDeactivateTimestamp = jProvisionData.getString("deactivate_timestamp");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mDeactivateTimestampMillis = jProvisionData.getLong("deactivate_timestamp_millis");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mLastRegisteredDeviceName = jProvisionData.getString("last_registered_device_name");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                mUserData = jProvisionData.getJSONObject("user_data");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }

            try {
                // This nested "provision_data" is what getAditionalData returns.
                mProvisionData = jProvisionData.getJSONObject("provision_data");
            } catch (JSONException e) {
                KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
            }
        }
    }
}
