/*
 * Stateless static helpers. One computes a file's MD5 digest. Another tags a MobileError with the
 * component it came from, and that tagged error is used again to build an internalError
 * notification.
 */
package com.ixroto.mobile.impl.utilities;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Small static helpers shared by the services.
 */
public class Helpers {

	/**
	 * Returns the lowercase hex MD5 of the file at the given path, or null if it cannot be read.
	 */
	public static String calculateMD5Hash(String filePath) {
		// Any failure is caught below and returns null, whether the file is missing or the
		// algorithm is unavailable. The try-with-resources closes the stream in every case.
		try (InputStream in = new FileInputStream(filePath)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// The %02x format gives two hex digits per byte and treats negative bytes as
				// unsigned, so the 16-byte digest becomes 32 characters. For example, byte -1
				// becomes "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns a copy of the error whose message names the component it came from.
	 */
	public static MobileError addComponentTagToMobileError(MobileError error, String component) {
		// With component "call" and message "timeout", the copy reads "[call] timeout". The error
		// code and retryAfter are copied over unchanged.
		MobileError tagged = new MobileError(error.getErrorCode(), "[" + component + "] " + error.getErrorMessage());
		tagged.retryAfter = error.retryAfter;
		return tagged;
	}

	/**
	 * Builds the notification JSON of an internalError event that carries the tagged error.
	 */
	public static JSONObject createInternalErrorJson(String component, MobileError error) throws JSONException {
		JSONObject message = new JSONObject();
		message.put("eventType", "internalError");
		message.put("internalErrorMobileError", addComponentTagToMobileError(error, component));
		return new JSONObject().put("notificationMessage", message);
	}
}
