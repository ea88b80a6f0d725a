/*
 * Public mutable list that the parser appends finished cards to; reusing one collector adds to
 * earlier results.
 */
package com.ixroto.kandy.util.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the cards a VCardParser reads, in the order they stand in the text.
 */
public class VCardCollector {
    public List<VCardDocument> documents = new ArrayList<VCardDocument>();
}
