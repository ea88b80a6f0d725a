/*
 * Parsed form of one notification: the constructor takes a JSON object, keeps only its
 * "notificationMessage" object and turns it into nested Java maps and lists. Getters read
 * top-level keys, or one level into a nested map, and cast to the wanted type, so the caller must
 * know each value's type. Missing keys read as null from getData and getSubData, and as false from
 * the boolean getters.
 */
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

public class NotificationData implements Serializable 
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = "NotificationData";
    private static final String NOTIFICATION_MAIN_KEY = "notificationMessage";
    private HashMap<String,Object> dataMap;
    
    public NotificationData(final JSONObject jsonObject) throws JSONException 
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "parsing JSONObject to create NotificationData");
        // getJSONObject throws JSONException when the key is absent or its value is not an object,
        // and that exception propagates out of the constructor.
        final JSONObject notificationMessageObj = jsonObject.getJSONObject(NOTIFICATION_MAIN_KEY);
        dataMap = new HashMap<String, Object>();
        parseJSON(notificationMessageObj, dataMap);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "parsed JSONObject to create NotificationData");
    }
    
    // nested objects become maps, arrays become lists of maps
    private void parseJSON(final JSONObject obj, final HashMap<String, Object> map) throws JSONException 
    {
        for (Iterator<?> iterator = obj.keys(); iterator.hasNext();) {
            String key = (String) iterator.next();
            Object value = obj.get(key);
            
            if (value instanceof JSONObject) {
                HashMap<String, Object> map1 = new HashMap<String, Object>();                
                parseJSON((JSONObject)value,map1);
                map.put(key, map1);
            }
            else if(value instanceof JSONArray) {
                int len = ((JSONArray)value).length();
                ArrayList<Object> list = new ArrayList<Object>(len);
                for(int i=0;i<len;i++) {
                    HashMap<String, Object> map1 = new HashMap<String, Object>();                
                    // Each array element must itself be an object; a string or number element
                    // makes getJSONObject throw JSONException, which aborts the whole parse.
                    parseJSON(((JSONArray)value).getJSONObject(i), map1);
                    list.add(map1);
                }
                map.put(key, list);
            }
            else {
                // Strings, numbers, booleans and JSONObject.NULL are stored exactly as org.json
                // returned them.
                map.put(key, value);
            }
        }
    }
    
    public boolean existsData(final String key) {
        if (dataMap.containsKey(key)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "existsData true for key : " + key);
            return true;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "existsData false for key : " + key);
        return false;
    }
    
    public Object getData(final String key) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getData for key : " + key);
        return dataMap.get(key);
    }
    
    public String getDataString(final String key) {
        return (String)getData(key);
    }
    
    public int getDataInt(final String key) {
        // Unboxing the cast value means a missing key throws NullPointerException and a value that
        // is not an Integer throws ClassCastException.
        return (Integer)getData(key);
    }
    public boolean getDataBool(final String key) {
        // The string "true", in any case, or a JSON true gives true, and a missing key gives
        // false.
        return Boolean.parseBoolean(String.valueOf(getData(key)));
    }

    public boolean existsSubData(final String key, final String subData) {
        if (dataMap.containsKey(key)) {
            // The value under key must be a HashMap, which parseJSON produces only for a nested
            // object; a list or plain value here throws ClassCastException.
            if(((HashMap<String, Object>)dataMap.get(key)).containsKey(subData)) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "existsSubData true for keys : " + "{" + key + "}" +"{" + subData +"}");
                return true;
            }
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "existsSubData false for keys : " + "{" + key + "}" +"{" + subData +"}");
        return false;
    }

    public Object getSubData(final String key, final String subData) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getSubData for keys : " + "{" + key + "}" +"{" + subData +"}");
        Object obj = null;
        // A missing outer key gives a null subMap and so a null result; as in existsSubData, the
        // cast applies to any value that is present.
        HashMap<String, Object> subMap = (HashMap<String, Object>)dataMap.get(key);
        if(subMap != null)
            obj = subMap.get(subData);
        
        return obj;
    }

    public String getSubDataString(final String key, final String subData) {
        return (String)getSubData(key, subData);
    }

    public int getSubDataInt(final String key, final String subData) {
        return (Integer)getSubData(key, subData);
    }
    public boolean getSubDataBool(final String key, final String subData) {
        // Same rule as getDataBool, applied one level down: a missing outer or inner key gives
        // false.
        return Boolean.parseBoolean(String.valueOf(getSubData(key, subData)));
    }
    
    @Override
    public boolean equals(final Object object) {

        if (object instanceof NotificationData) {

            // Two instances are equal when their parsed maps hold equal keys and values at every
            // nesting level.
            return dataMap.equals(((NotificationData)object).dataMap);
        
        }
        return false;
    }
    
}
