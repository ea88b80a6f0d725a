/*
 * Distinguishes contact records from group records and converts them to and from the integers 0
 * and 1.
 */
package com.ixroto.kandy.api.services.calls;

public enum KandyRecordType {
	CONTACT, GROUP;
	
	public static KandyRecordType fromInt(int value) {
		switch (value) {
		case 0:
			return CONTACT;
		case 1:
			return GROUP;
		default:
			// Any other integer gives null, so callers must check the result.
			return null;
		}
	}
	
	public static int toInt(KandyRecordType type) {
		// A null type throws NullPointerException at this switch.
		switch (type) {
		case CONTACT:
			return 0;
		case GROUP:
			return 1;
		default:
			return -1;
		}
	}
}
