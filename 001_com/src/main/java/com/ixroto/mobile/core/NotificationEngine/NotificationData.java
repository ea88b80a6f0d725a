package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationData type define according to notification message
 */
public class NotificationData implements Serializable{
	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Main key of Notification Message
	 */
	private static final String NOTIFICATION_MAIN_KEY = "notificationMessage";

	private static final String TAG = "NotificationData";

	/**
	 * Data Map
	 */
    private HashMap<String, Object> dataMap;

	/**
	 * Constructor of Class
	 *
	 * @param inputJSONObject
	 * @throws JSONException
	 */
    public NotificationData(JSONObject inputJSONObject)
            throws JSONException
    {
		JSONObject parsedJSON;

		// Only the object under "notificationMessage" is kept, so its keys become the top-level
		// keys. getJSONObject throws JSONException if that key is missing or is not an object.
		parsedJSON = inputJSONObject.getJSONObject(NOTIFICATION_MAIN_KEY);

        dataMap = new HashMap<String, Object>();
        parseJSON(parsedJSON, dataMap);
    }


	/**
	 * Parse JSON
	 * @param parsedJSON
	 * @param parseMap
	 * @throws JSONException
	 */
	private void parseJSON(JSONObject parsedJSON,
						   HashMap<String, Object> parseMap)
			throws JSONException
	{
		// Recursive conversion. Nested objects become HashMaps and arrays become lists of
		// HashMaps. Any other value is stored exactly as org.json returned it, e.g. String,
		// Integer, Boolean or Double.
		Iterator iterator;
        String tempKey;
        Object tempJSONObject;
		JSONArray tempArray;
        HashMap<String, Object> tempMap;

		iterator = parsedJSON.keys();
        while(iterator.hasNext())
        {
            tempKey = (String) iterator.next();
            tempJSONObject = parsedJSON.get(tempKey);

			if(tempJSONObject instanceof JSONObject)
            {
                tempMap = new HashMap<String, Object>();
                parseJSON((JSONObject) tempJSONObject, tempMap);

				parseMap.put(tempKey, tempMap);
            }
			else if(tempJSONObject instanceof JSONArray)
            {
				tempArray = (JSONArray) tempJSONObject;

				// An empty array stores an empty list. Every element must be an object:
				// getJSONObject(i) throws JSONException for a primitive element such as in [1,2].
				parseMap.put(tempKey, new ArrayList<HashMap<String, Object>>(tempArray.length()));

                for(int i = 0; i < tempArray.length(); i++)
                {
                    tempMap = new HashMap<String, Object>();
                    parseJSON((JSONObject) ((JSONArray) tempJSONObject).getJSONObject(i), tempMap);

					((ArrayList<HashMap<String, Object>>)parseMap.get(tempKey)).add(tempMap);
                }
            }
            else
            {
				parseMap.put(tempKey, tempJSONObject);
            }
        }
	}


	/**
	 * Checks whether data exist(without sub data)
	 *
	 * @param dataKeyStr
	 *            the key of the item
	 * @return true, if specifies item exist!
	 */
    public boolean existsData(String dataKeyStr)
	{
        // Looks at top-level keys only.
        if(dataMap.containsKey(dataKeyStr))
            return true;
        else
        {
			LogManager.log(Constants.LogLevel.TRACE, TAG, "existsData false for key : " + dataKeyStr);
            return false;
        }
	}


	/**
	 * Get Data According to given key
	 *
	 * @param dataKeyStr
	 *            the key of the item
	 */
    public Object getData(String dataKeyStr)
    {
        return dataMap.get(dataKeyStr);
	}


	/**
	 * Get String data
	 * @param dataKeyStr
	 */
	public String getDataString(String dataKeyStr)
	{
		return (String) getData(dataKeyStr);
	}


	/**
	 * Get Integer data
	 * @param dataKeyStr
	 */
	public int getDataInt(String dataKeyStr)
	{
        // Accepts an Integer or a numeric string, so "42" gives 42. Any other type throws
        // ClassCastException. A missing key or non-numeric string throws NumberFormatException.
        if(getData(dataKeyStr) instanceof Integer)
            return (Integer) getData(dataKeyStr);
        else
            return Integer.parseInt((String) getData(dataKeyStr));
	}


	/**
	 * Get Float data
	 * @param dataKeyStr
	 */
	public float getDataFloat(String dataKeyStr)
	{
        // The stored value must be a Number. Any other type throws ClassCastException, and a
        // missing key throws NullPointerException.
        return ((Number) getData(dataKeyStr)).floatValue();
	}


	/**
	 * Get Boolean data
	 * @param dataKeyStr
	 */
	public boolean getDataBool(String dataKeyStr)
	{
        // The string "true", in any case, or a JSON true gives true; a missing key gives false.
        return Boolean.parseBoolean(String.valueOf(getData(dataKeyStr)));
	}


	/**
	 * Check whether sub data exists
	 *
	 * @param dataKeyStr
	 *            the key of the item
	 * @param subDataKeyStr
	 *            the key of the sub item
	 * @return true, if specifies item exist!
	 */
    public boolean existsSubData(String dataKeyStr, String subDataKeyStr)
	{
		// The top-level value must be a nested map, otherwise the cast throws ClassCastException.
		if(dataMap.containsKey(dataKeyStr))
			if(((HashMap<String,Object>)dataMap.get(dataKeyStr)).containsKey(subDataKeyStr))
				return true;

		LogManager.log(Constants.LogLevel.TRACE, TAG, "existsSubData false for keys : {" + dataKeyStr + "}{" + subDataKeyStr + "}");

		return false;
	}


	/**
	 * Get Sub Data
	 * @param dataKeyStr
	 * @param subDataKeyStr
	 */
	public Object getSubData(String dataKeyStr, String subDataKeyStr)
	{
        // A missing top-level key gives null instead of throwing.
        HashMap<String,Object> temp = ((HashMap<String,Object>)dataMap.get(dataKeyStr));

        if(temp != null)
            return temp.get(subDataKeyStr);
        else
            return null;
	}


	/**
	 * Get Sub Data
	 *
	 * @param dataKeyStr
	 *            the key of the item
	 * @param subDataKeyStr
	 *            the key of the sub item, which is
	 *            a String object
	 * @return the string property value
	 */
	public String getSubDataString(String dataKeyStr, String subDataKeyStr)
	{
		return (String) getSubData(dataKeyStr, subDataKeyStr);
	}


	/**
	 * Get Sub Data
	 *
	 * @param dataKeyStr
	 *            the key of the item
	 * @param subDataKeyStr
	 *            the key of the sub item, which is
	 *            an Integer object
	 * @return the int property value
	 */
	public int getSubDataInt(String dataKeyStr, String subDataKeyStr)
	{
		// A missing sub key throws NullPointerException on unboxing.
		return (Integer) getSubData(dataKeyStr, subDataKeyStr);
	}


	/**
	 * Check whether boolean is true
	 *
	 * @param dataKeyStr
	 *            the key of the item
	 * @param subDataKeyStr
	 *            the key of the sub item, which is
	 *            a String object
	 * @return the bool property value
	 */
	public boolean getSubDataBool(String dataKeyStr, String subDataKeyStr)
	{
		return Boolean.parseBoolean(String.valueOf(getSubData(dataKeyStr, subDataKeyStr)));
	}


	/**
	 * Checks for Equality
	 *
	 * @param other NotificationData to check for Equality
	 * @return true if both are equal
	 */
	@Override
	public boolean equals(Object other)
	{
		if (other instanceof NotificationData)
		{
			// Equality is decided only by the parsed maps.
			return dataMap.equals(((NotificationData) other).dataMap);
		}
		return false;
	}
}
