/*
 * Checked exception carrying a numeric error code beside the message; the code is fixed at
 * construction and read through getCode.
 */
package com.ixroto.kandy.api.utils;

/**
 * Base class of the SDK's own checked exceptions: an error code and a message.
 */
public class KandyException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public KandyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
