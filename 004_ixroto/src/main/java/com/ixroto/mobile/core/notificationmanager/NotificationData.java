/*
 * Turns a JSON notification into plain Java collections and offers typed lookups on it. The
 * constructor takes the object under "notificationMessage" and walks it recursively: nested
 * objects become HashMaps, arrays become ArrayLists of HashMaps, and other values are stored as
 * org.json returns them. The getters read either a top-level key or one key inside a top-level
 * object, and equality compares the parsed maps.
 */
package com.ixroto.mobile.core.notificationmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData implements Serializable
{

    private static final long serialVersionUID = 1L;

    private static final String NOTIFICATION_MAIN_KEY = "notificationMessage";

    private static final String TAG = "NotificationData";

    private HashMap<String, Object> dataMap;

    public NotificationData(JSONObject jsonMessage) throws JSONException
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "parsing JSONObject to create NotificationData");

        // Convert JSON to Notification Data
        JSONObject notificationObject = jsonMessage.getJSONObject(NOTIFICATION_MAIN_KEY);

        //Initialize the has map and parse the JSON object
        dataMap = new HashMap<String, Object>();
        parseJSON(notificationObject, dataMap);

        LogManager.log(Constants.LogLevel.TRACE, TAG, "parsed JSONObject to create NotificationData");
    }

    // Logic to parse the JSONObject and keep it in a Map
    private void parseJSON(JSONObject jsonObject, HashMap<String, Object> map) throws JSONException
    {
        // For example {"a":{"b":1},"c":[{"d":true}]} becomes a→{b→1} and c→[{d→true}].
        Iterator<String> keys = jsonObject.keys(); // Take all the keys

        while (keys.hasNext())
        {
            String key = keys.next();
            Object data = jsonObject.get(key);

            if (data instanceof JSONObject)
            {
                HashMap<String, Object> subMap = new HashMap<String, Object>();
                parseJSON((JSONObject) data, subMap);
                map.put(key, subMap);
            }
            else if (data instanceof JSONArray)
            {
                  int arraySize = ((JSONArray) data).length();
                  ArrayList<Object> arrayList = new ArrayList<Object>(arraySize);
                  for (int i = 0; i < arraySize; i ++)
                  {
                      HashMap<String, Object> subMap = new HashMap<String, Object>();
                      // Each array element must be a JSON object; an element that is a number or
                      // string makes getJSONObject throw JSONException, which stops the whole
                      // parse.
                      parseJSON(((JSONArray) data).getJSONObject(i), subMap);
                      arrayList.add(subMap);
                  }
                  map.put(key, arrayList);
            }
            else
            {
                // Scalars keep the type org.json gives them, so a JSON null is stored as
                // JSONObject.NULL and not as Java null.
                map.put(key, data);
            }
        }
    }

    public boolean existsData(String key)
    {
        if (dataMap.containsKey(key))
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "existsData true for key : " + key);

            return true;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "existsData false for key : " + key);

        return false;
    }

    public Object getData(String key)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getData for key : " + key);

        return dataMap.get(key);
    }

    public String getDataString(String key)
    {
        return (String) getData(key);
    }

    public int getDataInt(String key)
    {
        // Unboxing works only for Integer values; a Long or Double value throws ClassCastException
        // and an absent key throws NullPointerException.
        return (Integer) getData(key);
    }

    public boolean getDataBool(String key)
    {
        // NOTE : JSON types filtering is not implemented
        return Boolean.parseBoolean(String.valueOf(getData(key)));
    }

    public boolean existsSubData(String mainKey, String subKey)
    {
        // The main value is cast to HashMap, so a main key that holds an array or a scalar throws
        // ClassCastException instead of returning false.
        if (dataMap.containsKey(mainKey)
                && ((HashMap<String, Object>) dataMap.get(mainKey)).containsKey(subKey))
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "existsSubData true for keys : {" + mainKey
                    + "}{" + subKey + "}");

            return true;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "existsSubData false for keys : {" + mainKey
                + "}{" + subKey + "}");

        return false;
    }

    public Object getSubData(String mainKey, String subKey)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getSubData for keys : {" + mainKey + "}{" + subKey
                + "}");

        HashMap<String, Object> subData = (HashMap<String, Object>) dataMap.get(mainKey);
        // A missing main key yields null here, but a main value that is not a map still fails on
        // the cast above.
        return subData != null ? subData.get(subKey) : null;
    }

    public String getSubDataString(String mainKey, String subKey)
    {
        return (String) getSubData(mainKey, subKey);
    }

    public int getSubDataInt(String mainKey, String subKey)
    {
        // Same unboxing rule as getDataInt: only Integer sub-values work, and absent ones throw
        // NullPointerException.
        return (Integer) getSubData(mainKey, subKey);
    }

    public boolean getSubDataBool(String mainKey, String subKey)
    {
        // NOTE : JSON types filtering is not implemented
        return Boolean.parseBoolean(String.valueOf(getSubData(mainKey, subKey)));
    }
    
    
    @Override
    public boolean equals(Object obj)
    {
		if( obj instanceof NotificationData )
		{
			// Two instances are equal when their parsed maps hold equal keys and values at every
			// depth.
			return dataMap.equals( ((NotificationData)obj).dataMap );
		}
		else
			return false ;
    }

}
