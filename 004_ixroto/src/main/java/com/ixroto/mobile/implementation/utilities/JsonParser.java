package com.ixroto.mobile.implementation.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Class to convert java object to json and vice versa.
 *
 */
public class JsonParser {

	/** Holds the GSON object */
	private static Gson gson = new GsonBuilder().create();

	/**
	 * Get the java object from json.
	 * 
	 * @param json
	 *            : the json representation on which is to be converted into
	 *            java object
	 * @param classOfT
	 *            on which type of json is to be parsed
	 * @return the java object from json
	 */
	public final static <T> T getFromJSON(String json, Class<T> classOfT) { 
		// Returns null when json is null or empty. Malformed input throws JsonSyntaxException. All
		// callers share one Gson instance.
		return gson.fromJson(json, classOfT);
	}

	/**
	 * Converts java object to json representation.
	 * 
	 * @param src
	 *            object which will converted to json
	 * @return json representation
	 */
	public final static <T> String toJSON(T src) {
		// The default GsonBuilder skips fields whose value is null, so they are absent from the
		// output rather than written as null.
		return gson.toJson(src);
	}

}
