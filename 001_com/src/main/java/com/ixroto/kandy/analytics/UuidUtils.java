/*
 * Parses UUID strings with or without dashes and generates random UUIDs. parseUuid returns null
 * for null input and otherwise passes the string to parseUuidString.
 */
package com.ixroto.kandy.analytics;

import java.math.BigInteger;
import java.util.UUID;

public class UuidUtils {

    public static final UUID parseUuid(String uuid) {
        if (uuid == null) {
            return null;
        }

        return parseUuidString(uuid);
    }

    public static final UUID generateUuid() {
        return UUID.randomUUID();
    }

    private static UUID parseUuidString(String uuid) {

        // Without dashes, the first 16 hex digits become the high 64 bits and the rest become the
        // low 64 bits. longValue keeps only the low 64 bits of each BigInteger.
        if (uuid.contains("-")) {
            // "2b0892b5-3269-49a0-a442-9c2a6be4d199"
            return UUID.fromString(uuid);
        } else {
            // "4384812F4B6D16D4EE2F07AE3B71C686"

            long bits0 = new BigInteger(uuid.substring(0, 16), 16).longValue();
            long bits1 = new BigInteger(uuid.substring(16), 16).longValue();

            return new UUID(bits0, bits1);
        }
    }
}
