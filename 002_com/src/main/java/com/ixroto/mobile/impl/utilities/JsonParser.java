package com.ixroto.mobile.impl.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.internal.Primitives;

import java.io.StringReader;
import java.io.StringWriter;

/**
 * Class for parsing Json objects.
 * 
 */
public class JsonParser {
	/**
	 * A single codec is built once and shared by every parse and serialize call.
	 */
	private static Gson codec = new GsonBuilder().create();

	/**
	 * Returns the Object corresponding to the JSON argument with respect to the Class passed as argument.
	 * 
	 * @param jsonString the JSON text, may be null
	 * @param tClass the target class
	 * @return Type of Class.
	 */
	public static final <T> T getFromJSON(String jsonString, Class<T> tClass) {

		Object res = null;
		if (jsonString != null) {
			res = codec.fromJson(new StringReader(jsonString), tClass);
		}
		// A null jsonString skips parsing, so the result stays null.
		return Primitives.wrap(tClass).cast(res);
	}

	/**
	 * Returns the JSON string corresponding to the given object.
	 * 
	 * @param obj the object to serialize, may be null
	 * @return the JSON string
	 */
	public static final <T> String toJSON(T obj) {

		StringWriter writer;
		if (obj == null) {
			writer = new StringWriter();
			// A null object has no getClass(), so it is written through JsonNull.INSTANCE instead.
			codec.toJson(JsonNull.INSTANCE, writer);
		}

		else {
			writer = new StringWriter();
			// The object is serialized by its runtime class rather than by the declared type T.
			codec.toJson(obj, obj.getClass(), writer);
		}
		return writer.toString();
	}

}
