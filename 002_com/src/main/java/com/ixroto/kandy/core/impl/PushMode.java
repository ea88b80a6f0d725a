package com.ixroto.kandy.core.impl;

/**
 * Describes the user push mode; each mode is mapped to a numeric code.
 */
public enum PushMode {

	/**
	 * The codes do not follow declaration order: PASSIVE_PUSH is 1 and NORMAL_PUSH is 2.
	 */
	NON_PUSH(-1),

	NORMAL_PUSH(2),

	PASSIVE_PUSH(1);

	/**
	 * Numeric code of the push mode
	 */
	private int code;

	PushMode(int code) {
		this.code = code;
	}
	/**
	 * Maps the code to the matching push mode
	 * @param code
	 * @return the push mode with the given code, or NON_PUSH if none matches
	 */
	public static PushMode fromCode( int code ) {
		for( PushMode val : values() ) {
			if( val.code == code ) {
				return val;
			}
		}

		// Unknown codes fall back to NON_PUSH, so this never returns null.
		return NON_PUSH;
	}
}
