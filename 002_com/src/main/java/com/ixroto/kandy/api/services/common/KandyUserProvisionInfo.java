package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration and provisioning state of a user, filled by fromJSON. Any field whose key is
 * missing or unreadable keeps its previous value: 0, false or null on a fresh object.
 */
public class KandyUserProvisionInfo
{
	
	/*
	 *  ========== Constants
	 */
	
	/**
	 * Class simple name for use in log entries originating from this class
	 */
	private static final String TAG = "KandyUserProvisionInfo";

	
	/*
	 *  ========== Variables
	 */
	
	private int mRegDevicesNumber = 0 ;
	private int mRegDevicesMax = 0 ;
	private boolean isRegistered = false ;
	private boolean isAllowRegistration = false ;
	private boolean isProvisioned = false ;
	private boolean isProvisionRegistered = false ;
	private String mUserId ;
	private String mRegistrationTimestamp ;
	private String mProvisionTimestamp ;
	private String mModifyProvisionTimestamp ;
	private String mDeprovisionTimestamp ;
	private String mFirstRegistrationTimestamp ;
	private String mDeactivateTimestamp ;
	private String mLastRegisteredDeviceName ;
	/**
	 * The millis fields are parsed independently of their string twins, so one can be set while
	 * the other stays at its default. A missing key leaves 0, which reads the same as an explicit
	 * 0.
	 */
	private long mRegistrationTimestampMillis ;
	private long mProvisionTimestampMillis ;
	private long mModifyProvisionTimestampMillis ;
	private long mDeprovisionTimestampMillis ;
	private long mFirstRegistrationTimestampMillis ;
	private long mDeactivateTimestampMillis ;
	private JSONObject mProvisionData ;
	private JSONObject mUserData ;

	
	/*
	 *  ========== Methods
	 */
	
	/**
	 * Returns the number of registered devices of the user
	 */
	public int getNumberOfRegisteredDevices()
	{
		return mRegDevicesNumber ;
	}

	/**
	 * Return the number of the maximum allowed devices in provisioning
	 */
	public int getMaxNumberOfRegisteredDevices()
	{
		return mRegDevicesMax ;
	}
	
	/**
	 * Returns whether the current logged in user is registered or not
	 */
	public boolean isUserRegistered()
	{
		return isRegistered ;
	}
	
	/**
	 * Indicates whether the registration is allowed or not
	 */
	public boolean isRegistrationAllowed()
	{
		return isAllowRegistration ;
	}
	
	/**
	 * Returns whether the current logged in user is provisioned or not
	 */
	public boolean isUserProvisioned()
	{
		return isProvisioned ;
	}
	
	/**
	 * Returns whether the current logged in user is registered according to the provision data
	 */
	public boolean isProvisionRegistered()
	{
		return isProvisionRegistered ;
	}
	
	/**
	 * Returns the ID of the user
	 */
	public String getUserId()
	{
		return mUserId ;
	}
	
	/**
	 * Returns the timestamp of last registration
	 */
	public String getRegistrationTimestamp()
	{
		return mRegistrationTimestamp ;
	}
	
	/**
	 * Returns the timestamp of last registration as millis long
	 */
	public long getRegistrationTimestampMillis()
	{
		return mRegistrationTimestampMillis ;
	}
	
	/**
	 * Returns the timestamp of the provisioning of this user
	 */
	public String getProvisionTimestamp()
	{
		return mProvisionTimestamp ;
	}
	
	/**
	 * Returns the timestamp as a long of the provisioning of this user
	 */
	public long getProvisionTimestampMillis()
	{
		return mProvisionTimestampMillis ;
	}
	
	/**
	 * Returns the timestamp of the last update of the user provision
	 */
	public String getModifyProvisionTimestamp()
	{
		return mModifyProvisionTimestamp ;
	}
	
	/**
	 * Returns the timestamp as a long of the last update of the user provision
	 */
	public long getModifyProvisionTimestampMillis()
	{
		return mModifyProvisionTimestampMillis ;
	}
	
	/**
	 * Returns the timestamp of the user deprovision
	 */
	public String getDeprovisionTimestamp()
	{
		return mDeprovisionTimestamp ;
	}
	
	/**
	 * Returns the timestamp as a long of the user deprovision
	 */
	public long getDeprovisionTimestampMillis()
	{
		return mDeprovisionTimestampMillis ;
	}
	
	/**
	 * Returns the timestamp of the first ever registration of the user
	 */
	public String getFirstRegistrationTimestamp()
	{
		return mFirstRegistrationTimestamp ;
	}
	
	/**
	 * Returns the timestamp as a long of the first ever registration of the user
	 */
	public long getFirstRegistrationTimestampMillis()
	{
		return mFirstRegistrationTimestampMillis ;
	}
	
	/**
	 * Returns the name of the last registered device of the user
	 */
	public String getLastRegisteredDeviceName()
	{
		return mLastRegisteredDeviceName ;
	}
	
	/**
	 * Returns the timestamp of the deactivation of the user
	 */
	public String getDeactivateTimestamp()
	{
		return mDeactivateTimestamp ;
	}

	/**
	 * Returns the timestamp as long of the deactivation of the user
	 */
	public long getDeactivateTimestampMillis()
	{
		return mDeactivateTimestampMillis ;
	}
	
	/**
	 * Additional user provision data
	 */
	public JSONObject getAditionalData()
	{
		// Returns the "provision_data" object nested inside the outer "provision_data", not the
		// outer object itself. It is null when the inner key is absent.
		return mProvisionData ;
	}	

	
	/**
	 * Additional user data
	 */
	public JSONObject getUserData()
	{
		return mUserData ;
	}	
	
	/** 
	 * Fills this KandyUserProvisionInfo object from JSON 
	 * */
	public void fromJSON(JSONObject json)
	{
		// Every key is read in its own try, so a missing or badly typed key only skips that field
		// and logs a warning; the rest still load. Calling this again on the same object keeps
		// earlier values for keys absent from the new json. A null json throws
		// NullPointerException at the first getJSONObject, since only JSONException is caught.
		KandyLog.d(TAG, "fromJSON: json: "+json) ;
		
		JSONObject regObject = null ;
		try
		{
			// getJSONObject throws when the key is missing or not an object. regObject then stays
			// null and every registration field is left untouched.
			regObject = json.getJSONObject("registration_data") ;
		}
		catch(JSONException e)
		{
			KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
		}	
		
		if (regObject !=null)
		{
			try
			{
				isRegistered = regObject.getBoolean("is_registered") ;
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try
			{
				mRegistrationTimestamp = regObject.getString("registration_timestamp") ;
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try
			{
				mRegistrationTimestampMillis = regObject.getLong("registration_timestamp_millis") ;
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
			}
			try
			{
				// getInt throws for a value that cannot be read as an int. The count then keeps
				// its previous value.
				mRegDevicesNumber = regObject.getInt("number_of_registered_devices") ;
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try
			{
				mRegDevicesMax = regObject.getInt("maximum_allowed_registered_devices") ;
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try
			{
				isAllowRegistration = regObject.getBoolean("allow_registration") ;
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			
		}
		
		JSONObject provObject = null ;
		try
		{
			// Same rule as registration_data: without this object, no provisioning field is
			// changed.
			provObject = json.getJSONObject("provision_data") ;
		}
		catch(JSONException e)
		{
			KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
		}
		
		if (provObject !=null)
		{
			try
			{
				mUserId = provObject.getString("user_id");
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try
			{
				isProvisioned = provObject.getBoolean("is_provisioned") ;
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try
			{
				mProvisionTimestamp = provObject.getString("provision_timestamp");
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}        
			try
			{
				mModifyProvisionTimestamp = provObject.getString("modify_provision_timestamp");
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try
			{
				mDeprovisionTimestamp = provObject.getString("deprovision_timestamp");
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			
			try 
			{
				mProvisionTimestampMillis = provObject.getLong("provision_timestamp_millis");
	        } catch(JSONException e)
	        {
	        	KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
	        }     
			try 
	        {
				mModifyProvisionTimestampMillis = provObject.getLong("modify_provision_timestamp_millis");
	        } catch(JSONException e)
	        {
	        	KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
	        }  
			try 
	        {
				mDeprovisionTimestampMillis = provObject.getLong("deprovision_timestamp_millis");
	        } catch(JSONException e)
	        {
	        	KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
	        }
			  
			try
			{
				// This "is_registered" comes from the provisioning object and feeds a separate
				// flag from the one in registration_data. The two are never reconciled and may
				// disagree.
				isProvisionRegistered = provObject.getBoolean("is_registered") ;
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			     
			try
			{
				mFirstRegistrationTimestamp = provObject.getString("first_registration_timestamp");
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try 
	        {
				mFirstRegistrationTimestampMillis = provObject.getLong("first_registration_timestamp_millis");
	        } catch(JSONException e)
	        {
	        	KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
	        } 
			
			try
			{
				mDeactivateTimestamp = provObject.getString("deactivate_timestamp");
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			try 
	        {
				mDeactivateTimestampMillis = provObject.getLong("deactivate_timestamp_millis");
	        } catch(JSONException e)
	        {
	        	KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
	        } 
			
			try
			{
				mLastRegisteredDeviceName = provObject.getString("last_registered_device_name");
			}
			catch(JSONException e)
			{
				KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);			
			}
			
			try 
	        {
				mUserData = provObject.getJSONObject("user_data");
	        } catch(JSONException e)
	        {
	        	KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
	        }
			
			try 
	        {
				// The inner key has the same name as the outer object; this is the value
				// getAditionalData returns.
				mProvisionData = provObject.getJSONObject("provision_data");
	        } catch(JSONException e)
	        {
	        	KandyLog.w(TAG, "fromJSON:  " + e.getLocalizedMessage(), e);
	        }
		}
	}
	
}
