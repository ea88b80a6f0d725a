package com.ixroto.mobile;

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
 *The NotificationData class implements {@link Serializable} and is used to transfer notification data. 
 * Its structure can vary depending on the eventType. Nested JSON objects are stored as maps and JSON arrays
 * as lists of maps; other values are stored as parsed from the JSON.
 * It has methods to access any required data by given the corresponding data key ( and subkey if inside subObjects).
 * 
 * @see NotificationHandler
 */
public class NotificationData implements Serializable
{
	
  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;
  
  /** The Constant NOTIFICATION_MAIN_KEY. */
  private static final String NOTIFICATION_MAIN_KEY = "notificationMessage";
  
  /** The Constant TAG. */
  private static final String TAG = "NotificationData";

  /** The key/value data map. */
  private HashMap<String, Object> dataMap;

  /**
   * Instantiates a new NotificationData from a JSONObject.
   * 
   * @param json the json
   * 
   * @throws JSONException if error parsing the JSON
   */
  public NotificationData(JSONObject json) throws JSONException {
	  LogManager.log(Constants.LogLevel.TRACE, TAG, "Notification data will be creating for JSON:" + json);
    // Only the object under "notificationMessage" is kept, and other top-level keys are dropped. A
    // missing key or a non-object value throws JSONException.
    JSONObject jsonData = json.getJSONObject(NOTIFICATION_MAIN_KEY);
    dataMap = new HashMap<String, Object>();
    parseJSON(jsonData, dataMap);
  }

  /**
   * Parses the json as recursively.
   * 
   * @param json the json
   * @param map the output map<string, object>
   * 
   * @throws JSONException if error parsing the JSON
   */
  @SuppressWarnings("unchecked")
  private void parseJSON(JSONObject json, HashMap<String, Object> map) throws JSONException {
    // Nested objects become maps and arrays become lists of maps, at any depth. A key repeated at
    // one level cannot occur, because JSONObject keys are unique.
    Iterator<String> it = json.keys();
    String key;
    Object value;
    while (it.hasNext()) {
      key = it.next();
      value = json.get(key);
      if (value instanceof JSONObject) {
        HashMap<String, Object> subMap = new HashMap<String, Object>();
        parseJSON((JSONObject) value, subMap);
        map.put(key, subMap);
      } else if(value instanceof JSONArray) {
      	// Every array element must be a JSON object. Any other element makes getJSONObject throw
      	// JSONException, and the whole notification is rejected.
      	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>(((JSONArray)value).length());
      	for(int i = 0; i < ((JSONArray)value).length(); ++i) {
      		HashMap<String, Object> itemMap = new HashMap<String, Object>();
      		parseJSON(((JSONArray)value).getJSONObject(i), itemMap);
      		arrayList.add(itemMap);
      	}
      	map.put(key, arrayList);
      } else {
        // Scalars are stored exactly as JSONObject.get returned them, including JSONObject.NULL
        // for a JSON null.
        map.put(key, value);
      }
    }

  }

/**
 * Exists data in the given key
 * 
 * @param key the key
 * 
 * @return true if key exists, otherwise false
 */
public boolean existsData(String key)
  {
	  if (dataMap.containsKey(key)) {
		  return true;
	  } else {
		  LogManager.log(Constants.LogLevel.TRACE, TAG, "existsData false for key : " + key);
		  return false;
	  }
  }

  /**
   * Gets the data for the given key.
   * 
   * @param key the key
   * 
   * @return the data
   */
  public Object getData(String key)
  {
    return dataMap.get(key);
  }

  /**
   * Gets the data string for the given key.
   * 
   * @param key the key
   * 
   * @return the data string
   */
  public String getDataString(String key) {
    // Returns null for a missing key. A stored value that is not a String throws
    // ClassCastException.
    return (String)getData(key);
  }
  
  /**
   * Gets the data int.
   * 
   * @param key the key
   * 
   * @return the data int
   */
  public int getDataInt(String key) {
	  
	  // An Integer is returned directly. Otherwise the value must be a String such as "42", which
	  // gives 42. A missing key or non-numeric text throws NumberFormatException.
	  if(getData(key) instanceof Integer)
		  return (Integer)getData(key);
	  else
		  return Integer.parseInt(getDataString(key));
    
  }
  
  /**
   * Gets the data float.
   * 
   * @param key the key
   * 
   * @return the data float
   */
  public float getDataFloat(String key) {
    return ((Number)getData(key)).floatValue();
  }
  
  /**
   * Gets the data bool.
   * 
   * @param key the key
   * 
   * @return the data bool
   */
  public boolean getDataBool(String key) {
    // Accepts string or boolean values: the string "true", in any case, or a JSON true gives true.
    return Boolean.parseBoolean(String.valueOf(getData(key)));
  }
  /**
   * Exists subData in the given data key and sub key
   * 
   * @param key the key
   * @param subKey the sub key
   *
   * @return true if exists subData in the given data key and sub key otherwise false
   */
  @SuppressWarnings("unchecked")
  public boolean existsSubData(String key, String subKey)
  {
	  // The value under key must be a map, meaning a nested JSON object. A list or a scalar there
	  // throws ClassCastException.
	  if (dataMap.containsKey(key) && ((HashMap<String, Object>)dataMap.get(key)).containsKey(subKey)) {
		  return true;
	  } else {
		  LogManager.log(Constants.LogLevel.TRACE, TAG, "existsSubData false for keys : {" + key +"}{" + subKey+"}");
		  return false;
	  }
  }
  
  /**
   * Gets the sub data by the given data key and subkey.
   * 
   * @param key the key
   * @param subKey the sub key
   * 
   * @return the sub data for the given data key and subkey
   */
  @SuppressWarnings("unchecked")
  public Object getSubData(String key, String subKey)
  {
    // A missing key gives null rather than an exception. A non-map value throws
    // ClassCastException.
    HashMap<String, Object> subMap = (HashMap<String, Object>)dataMap.get(key);
    if (subMap != null) {
      return subMap.get(subKey);
    }
    return null;

  }

  /**
   * Gets the sub data as string for the given data key and subkey.
   * 
   * @param key the key
   * @param subKey the sub key
   * 
   * @return the sub data string for the given data key and subkey
   */
  public String getSubDataString(String key, String subKey)
  {
    return (String)getSubData(key, subKey);
  }

  /**
   * Gets the sub data as int for the given data key and subkey.
   * 
   * @param key the key
   * @param subKey the sub key
   * 
   * @return the sub data int for the given data key and subkey
   */
  public int getSubDataInt(String key, String subKey)
  {
    // A missing entry gives null, and unboxing it throws NullPointerException.
    return (Integer)getSubData(key, subKey);
  }

  /**
   * Gets the sub data as boolean for the given data key and subkey.
   * 
   * @param key the key
   * @param subKey the sub key
   * 
   * @return the sub data as boolean for the given data key and subkey
   */
  public boolean getSubDataBool(String key, String subKey)
  {
    // Same rule as getDataBool: only the string "true", in any case, gives true.
    return Boolean.parseBoolean(this.getSubDataString(key, subKey));
  }
  
  @Override
  public boolean equals(Object o){
    if (o instanceof NotificationData){
      NotificationData n = (NotificationData)o;
      // Compares the parsed maps by content, so nested maps and lists are compared element by
      // element.
      return dataMap.equals(n.dataMap);
    }
    return false;
  }
}
