package com.ixroto.kandy.network;

/**
 * Request methods as an enum, limited to these four verbs.
 */
public interface HttpConstants {
	public static enum HttpMethod {
		GET, POST, DELETE, PUT
	};

}
