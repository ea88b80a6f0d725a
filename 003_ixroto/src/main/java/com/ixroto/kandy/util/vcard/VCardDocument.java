package com.ixroto.kandy.util.vcard;

import java.util.ArrayList;

/**
 * Stores the results of parsing a vCard document.
 */
public class VCardDocument {
    public String rawText;
    public int version = 1;
    /**
     * Kept in the order added; duplicates such as several TEL entries are all retained.
     */
    public ArrayList<VCardProperty> properties = new ArrayList<VCardProperty>();
}
