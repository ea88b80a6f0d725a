/*
 * Holder of integer request priority constants, grouped in the nested Codes class.
 */
package com.ixroto.kandy.http;

/**
 * Request priorities that HttpRequestHelper.executeAsync takes.
 */
public final class RequestCodes {

    public static final class Codes {
        public static final int DEFAULT_TYPE = 1;
    }
}
