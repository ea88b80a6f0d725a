package com.ixroto.kandy.api.utils;

/**
 * Exception class which will be thrown in case of api call with illegal parameters.
 *
 */
public class KandyIllegalArgumentException extends KandyException {
    private static final long serialVersionUID = 8806934996551816395L;

    public KandyIllegalArgumentException(String message) {
        // Every instance carries the same code 10501; only the message differs.
        super(10501, message);
    }
}
