/*
 * Plain mutable record that the parser fills; params starts empty and keeps the parser's order,
 * duplicates included.
 */
package com.ixroto.kandy.util.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * One property line of a vCard, e.g. "TEL;WORK:+15551234" gives name "TEL", params ["WORK"] and
 * value "+15551234".
 */
public class VCardProperty {
    public String name;
    public List<String> params = new ArrayList<String>();
    public String value;
}
