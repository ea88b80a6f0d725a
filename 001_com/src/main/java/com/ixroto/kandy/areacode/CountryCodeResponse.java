/*
 * Immutable value holding a country code with its short and long country names, read through the
 * IKandyAreaCode getters. The three fields are set once in the constructor, and no method changes
 * them afterwards.
 */
package com.ixroto.kandy.areacode;

import com.ixroto.kandy.api.services.location.IKandyAreaCode;

public class CountryCodeResponse implements IKandyAreaCode {

	private String countryCode;

	private String countryNameShort;

	private String countryNameLong;

	/**
	 * Stores the arguments as given, with no null or format checks, so a getter returns null when
	 * null was passed in.
	 */
	public CountryCodeResponse(String countryCode, String countryNameShort,
			String countryNameLong) {
		super();
		this.countryCode = countryCode;
		this.countryNameShort = countryNameShort;
		this.countryNameLong = countryNameLong;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixroto.kandy.api.services.location.IKandyAreaCode#getCountryCode()
	 */
	@Override
	public String getCountryCode() {

		return countryCode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixroto.kandy.api.services.location.IKandyAreaCode#
	 * getCountryNameShort()
	 */
	@Override
	public String getCountryNameShort() {

		return countryNameShort;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixroto.kandy.api.services.location.IKandyAreaCode#getCountryNameLong
	 * ()
	 */
	@Override
	public String getCountryNameLong() {

		return countryNameLong;
	}

	@Override
	public String toString() {
		// Null fields print as the text "null".
		return "CountryCodeResponse [countryCode=" + countryCode
				+ ", countryNameShort=" + countryNameShort
				+ ", countryNameLong=" + countryNameLong + "]";
	}

}
