package com.ixroto.kandy.api.utils;

/**
 * Thrown to indicate the supplied argument is not appropriate when performing a RESTful operation.
 *
 */
public class KandyIllegalArgumentException extends KandyException {
    private static final long serialVersionUID = 8806934996551816395L;

    public KandyIllegalArgumentException(String message) {
        // Always carries code 501, so callers can recognise invalid arguments by code.
        super(501, message);
    }
}
