/*
 * Subclass of VCardParseException with an optional message; catching the parent catches this too.
 */
package com.ixroto.kandy.util.vcard;

public class VCardSyntaxException extends VCardParseException {

    public VCardSyntaxException() {
    }

    public VCardSyntaxException(String message) {
        super(message);
    }
    
}
