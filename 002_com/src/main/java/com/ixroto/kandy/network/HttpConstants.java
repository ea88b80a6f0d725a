package com.ixroto.kandy.network;

/**
 * Http interface including HttpMethod type
 */
public interface HttpConstants {

    /**
     * Request methods the network layer can name; no other verb has a constant here.
     */
    public enum HttpMethod {
        GET, POST, DELETE, PUT, PATCH
    }
}
