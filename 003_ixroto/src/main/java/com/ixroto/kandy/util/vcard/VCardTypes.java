/*
 * Maps vCard type parameter names to fixed integer codes for addresses and phones. Each enum's
 * static parseType compares a name, ignoring case, with its constant names and returns HOME's code
 * when none matches.
 */
package com.ixroto.kandy.util.vcard;

import java.util.Locale;

public class VCardTypes {

	public enum AddressType {
		CUSTOM(0), HOME(1), WORK(2), OTHER(3), MOBILE(4);

		private int typeValue;

		AddressType(int typeValue) {
			this.typeValue = typeValue;
		}

		/**
		 * Matches the name ignoring case, e.g. "work" gives 2; an unrecognised name falls back to
		 * HOME's value 1, as does null (a property without type parameters).
		 */
		public static int parseType(String value) {
			int type = AddressType.HOME.typeValue;
			if (value == null) {
				return type;
			}

			// A fixed English locale keeps case mapping stable; under a Turkish default, "mobile"
			// would uppercase with a dotted İ and miss MOBILE.
			String upper = value.toUpperCase(Locale.ENGLISH);
			AddressType[] values = AddressType.values();

			for (AddressType addressType : values) {
				if (addressType.toString().equals(upper)) {
					type = addressType.typeValue;
				}
			}
			return type;
		}
	}

	public enum PhoneType {
		CUSTOM(0), HOME(1), MOBILE(2), WORK(3), FAX_WORK(4), FAX_HOME(5), PAGER(
				6), OTHER(7), CALLBACK(8);

		private int typeValue;

		PhoneType(int typeValue) {
			this.typeValue = typeValue;
		}

		/**
		 * Same rule as AddressType: "fax_work" becomes FAX_WORK and gives 4; null or "car" gives
		 * 1.
		 */
		public static int parseType(String value) {
			int type = PhoneType.HOME.typeValue;
			if (value == null) {
				return type;
			}

			String upper = value.toUpperCase(Locale.ENGLISH);
			PhoneType[] values = PhoneType.values();

			for (PhoneType phoneType : values) {
				if (phoneType.toString().equals(upper)) {
					type = phoneType.typeValue;
				}
			}
			return type;
		}
	}

}
