package com.ixroto.mobile.implementation.utilities;

/**
 * Localization information for the client 
 *
 */
public class LocalizationUtility {
	/**
	 * Always returns the fixed value "English_US"; the device locale is never consulted.
	 */
	public static String getDefaultLocalization() {
		 return "English_US";
	}
}
