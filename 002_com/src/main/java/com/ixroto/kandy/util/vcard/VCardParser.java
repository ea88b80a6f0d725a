/*
 * Single-pass line parser holding at most one open card. Lines are unfolded, then each is split at
 * its first ':' into a head (name and parameters) and a value. BEGIN opens a card, END hands it to
 * the collector, and any other line becomes a VCardProperty of the open card. Syntax and state
 * errors stop parsing with an exception, but cards already finished stay in the collector.
 */
package com.ixroto.kandy.util.vcard;

import java.util.Locale;

/**
 * Reads vCard text: folded lines are joined, and each BEGIN:VCARD ... END:VCARD block becomes one
 * VCardDocument. A group prefix ("item1.TEL") is dropped, and a parameter keeps only its value(s),
 * so "TYPE=WORK,VOICE" and "WORK;VOICE" both give WORK and VOICE. A line without ':' inside a card
 * continues the value of the property before it (2.1 base64 data).
 */
public class VCardParser {

    /**
     * @return true when at least one complete card was read
     */
    public boolean parse(String content, String charset, VCardCollector collector) throws VCardParseException {
        VCardDocument doc = null;
        VCardProperty last = null;
        // Unfolding removes a line break together with its single leading space or tab; for
        // example, "NOTE:Hel\r\n lo" becomes "NOTE:Hello". The lines are then split on LF or CRLF.
        for (String line : content.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            if (line.trim().length() == 0) {
                continue;
            }
            int colon = line.indexOf(':');
            // A colon-free line before any property, or right after END, throws because there is
            // nothing to continue.
            if (colon < 0) {
                if (last == null) {
                    throw new VCardSyntaxException("Missing ':' in line: " + line);
                }
                // Appended after trimming, with no separator, so base64 chunks join into one
                // string.
                last.value += line.trim();
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            // Drops everything up to the first '.', so "item1.TEL" gives "TEL"; without a dot,
            // indexOf gives -1 and the whole name is kept. The English locale keeps upper-casing
            // the same on every device locale.
            String name = head[0].substring(head[0].indexOf('.') + 1).trim().toUpperCase(Locale.ENGLISH);
            String value = line.substring(colon + 1);
            if ("BEGIN".equals(name)) {
                // Only one card can be open at a time; a nested BEGIN is an error.
                if (doc != null) {
                    throw new VCardStateException("BEGIN inside a card");
                }
                doc = new VCardDocument();
                continue;
            }
            if (doc == null) {
                throw new VCardStateException("Property outside a card: " + name);
            }
            if ("END".equals(name)) {
                // The card is handed over at END, and last is cleared so that no continuation line
                // can attach to a closed card.
                collector.documents.add(doc);
                doc = null;
                last = null;
                continue;
            }
            last = new VCardProperty();
            last.name = name;
            last.value = value;
            for (int i = 1; i < head.length; i++) {
                // Keeps the text after '=' (all of it when there is none) and splits it on commas;
                // for example, "TYPE=WORK,VOICE" gives WORK and VOICE.
                for (String param : head[i].substring(head[i].indexOf('=') + 1).split(",")) {
                    last.params.add(param.trim());
                }
            }
            if ("VERSION".equals(name)) {
                try {
                    // Truncated to an int; for example, "2.1" becomes 2 and "3.0" becomes 3. The
                    // VERSION line is still added to the properties below.
                    doc.version = (int) Double.parseDouble(value.trim());
                } catch (NumberFormatException e) {
                    throw new VCardSyntaxException("Bad VERSION: " + value);
                }
            }
            doc.properties.add(last);
        }
        // False when the text ends inside an unclosed card or held no card at all; cards completed
        // before an unclosed one are still in the collector.
        return doc == null && !collector.documents.isEmpty();
    }
}
