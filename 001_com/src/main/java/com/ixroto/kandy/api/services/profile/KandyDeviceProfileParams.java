package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents device profile details.
 */
public class KandyDeviceProfileParams extends RequestBase
{
	private static final String TAG = KandyDeviceProfileParams.class.getSimpleName();
	
	/**
	 * The device display name.
	 */
	private String mDeviceDisplayName;
	
	/**
	 * The device name.
	 */
	private String mDeviceName;
	
	/**
	 * The device family.
	 */
	private String mDeviceFamily;
	
	/**
	 * Instantiates a new KandyDeviceProfileParams.
	 * 
	 * @param deviceDisplayName
	 *            the device display name.
	 */
	public KandyDeviceProfileParams(String deviceDisplayName)
	{
		mDeviceDisplayName = deviceDisplayName;
	}
	
	/**
	 * Sets the device name.
	 * 
	 * @param deviceName
	 *            the new device name.
	 */
	public void setDeviceName(String deviceName)
	{
		this.mDeviceName = deviceName;
	}
	
	/**
	 * Sets the device family.
	 * 
	 * @param deviceFamily
	 *            the new device family.
	 */
	public void setDeviceFamily(String deviceFamily)
	{
		this.mDeviceFamily = deviceFamily;
	}
	
	/**
	 * Null fields are left out of the output. The result is always wrapped under "device_params",
	 * so with every field null it is {"device_params":{}} and never null.
	 */
	@Override
	public JSONObject toJSON()
	{
		JSONObject jsonObject = new JSONObject();
		
		if(mDeviceDisplayName != null)
		{
			try
			{
				jsonObject.put("device_display_name", mDeviceDisplayName);
			}
			catch (JSONException e)
			{
			    KandyLog.e(TAG, "toJSON:  "  + e.getLocalizedMessage(), e);
			}
		}
		
		if(mDeviceName != null)
		{
			try
			{
				jsonObject.put("device_name", mDeviceName);
			}
			catch (JSONException e)
			{
			    KandyLog.e(TAG, "toJSON:  "  + e.getLocalizedMessage(), e);
			}
		}
		
		if(mDeviceFamily != null)
		{
			try
			{
				jsonObject.put("device_family", mDeviceFamily);
			}
			catch (JSONException e)
			{
			    KandyLog.e(TAG, "toJSON:  "  + e.getLocalizedMessage(), e);
			}
		}
		
		JSONObject deviceParamsJsonObject = new JSONObject();
		
		try
		{
			deviceParamsJsonObject.put("device_params", jsonObject);
		}
		catch (JSONException e)
		{
            KandyLog.e(TAG, "toJSON:  "  + e.getLocalizedMessage(), e);
		}
		
		return deviceParamsJsonObject;
	}
}
