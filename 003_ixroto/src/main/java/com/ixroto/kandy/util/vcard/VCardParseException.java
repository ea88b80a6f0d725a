package com.ixroto.kandy.util.vcard;

/**
 * Thrown when there is an error in parsing.
 */
public class VCardParseException extends Exception {
    /**
     * Base type of VCardSyntaxException and VCardStateException.
     */
    public VCardParseException() {
    }

    public VCardParseException(String message) {
        super(message);
    }
}
