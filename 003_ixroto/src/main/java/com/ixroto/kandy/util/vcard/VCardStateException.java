/*
 * A VCardParseException subtype, so handlers of that type also catch it.
 */
package com.ixroto.kandy.util.vcard;

public class VCardStateException extends VCardParseException {

    public VCardStateException() {
    }

    public VCardStateException(String message) {
        super(message);
    }
    
}
