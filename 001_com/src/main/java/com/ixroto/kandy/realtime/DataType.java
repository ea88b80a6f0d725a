/*
 * Single data type requested from the socket server; toString gives its query parameter value.
 */
package com.ixroto.kandy.realtime;

public enum DataType {
    PUSH_ONLY("push_only");

    private final String value;
    private DataType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
