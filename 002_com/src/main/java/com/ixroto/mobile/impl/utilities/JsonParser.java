package com.ixroto.mobile.impl.utilities;

import com.a.a.b.i;
import com.a.a.f;
import com.a.a.g;
import com.a.a.n;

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
	private static f codec = new g().a();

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
			res = codec.a(new StringReader(jsonString), tClass);
		}
		// A null jsonString skips parsing, so the result stays null.
		return i.a(tClass).cast(res);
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
			// A null object has no getClass(), so it is written through n.a instead.
			codec.a(n.a, writer);
		}

		else {
			writer = new StringWriter();
			// The object is serialized by its runtime class rather than by the declared type T.
			codec.a(obj, obj.getClass(), writer);
		}
		return writer.toString();
	}

}
