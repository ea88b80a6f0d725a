package com.ixroto.kandy.util;

import java.math.BigInteger;
import java.util.UUID;

/**
 * The utility class for uuid conversions.
 * 
 */
public class UuidUtils
{
	/**
	 * Creates uuid from stringized representation
	 * 
	 * @return uuid object
	 */
	public static final UUID parseUuid(String str)
	{
		// Null input returns null instead of throwing.
		if (str == null)
		{
			return null;
		}

		return parseUuidOrHex(str);
	}

	/**
	 * Generate random uuid.
	 * 
	 * @return uuid object
	 */
	public static final UUID randomUuid()
	{
		return UUID.randomUUID();
	}

	/**
	 * Accepts the hyphenated form, or plain hex whose first 16 digits give the most significant
	 * bits. Shorter input throws StringIndexOutOfBoundsException, and non-hex text throws
	 * NumberFormatException.
	 */
	private static UUID parseUuidOrHex(String str)
	{
		if (str.contains("-"))
		{
			return UUID.fromString(str);
		}

		// longValue keeps only the low 64 bits of each half.
		return new UUID(new BigInteger(str.substring(0, 16), 16).longValue(),
				new BigInteger(str.substring(16), 16).longValue());
	}

}
