/*
 * Reads a vCard file from a path and returns its photo as an Android Bitmap. parseVCard loads the
 * whole file as UTF-8 text and hands it to VCardParser, which fills a VCardCollector.
 * getContactImage then copies the first card's known properties into a private VCardContact and
 * Base64-decodes its PHOTO value. Every failure, from I/O errors to a missing photo, ends as a
 * logged null return rather than an exception.
 */
package com.ixroto.kandy.util.vcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixroto.kandy.api.utils.KandyLog;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VCardPhotoLoader {

	public static final String TAG = VCardPhotoLoader.class.getSimpleName();

	/**
	 * Throws VCardParseException when the parser reports failure, so callers need not check a
	 * boolean result.
	 */
	private static List<VCardDocument> parseVCard(String path)
			throws UnsupportedEncodingException, FileNotFoundException,
			IOException, VCardParseException {
		VCardParser parser = new VCardParser();
		VCardCollector result = new VCardCollector();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(path), "UTF-8"));

		String line;
		String content = "";
		while ((line = reader.readLine()) != null) {
			// readLine strips line terminators, so each line is re-joined with \n;
			// "BEGIN:VCARD\r\n" becomes "BEGIN:VCARD\n" in content.
			content += line + "\n";
		}
		reader.close();

		if (!parser.parse(content, "UTF-8", result)) {
			throw new VCardParseException("Could not parse vCard file: " + path);
		}
		return result.documents;
	}

	/**
	 * Returns null when reading or parsing fails, when the first card has no PHOTO property, or
	 * when BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap getContactImage(String path) {
		List<VCardDocument> vCardDocuments = null;
		try {
			vCardDocuments = parseVCard(path);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			KandyLog.d(TAG, "getContactImage: "+e.getMessage());
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			KandyLog.d(TAG, "getContactImage: "+e.getMessage());
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			KandyLog.d(TAG, "getContactImage: "+e.getMessage());
			return null;
		} catch (VCardParseException e) {
			e.printStackTrace();
			KandyLog.d(TAG, "getContactImage: "+e.getMessage());
			return null;
		}

		VCardContact contact = new VCardContact();

		// Only the first card in the file is examined; later cards are ignored.
		VCardDocument first = vCardDocuments.get(0);
		for (VCardProperty property : first.properties) {
			// Property names are compared case-sensitively, so "fn" would not match and is
			// skipped.
			if ("FN".equals(property.name)) {
				contact.fullName = property.value;
			} else if ("TEL".equals(property.name)) {
				TypedValue phoneNumber = new TypedValue();
				phoneNumber.value = property.value;
				// Only the first parameter chooses the type; none, or a name that does not match, maps to HOME.
				int phoneType = VCardTypes.PhoneType
						.parseType(firstOrNull(property.params));
				if (phoneType == 0) {
					// custom type label, read but not used
					String customType = firstOrNull(property.params);
				}
				phoneNumber.type = phoneType;
				contact.phones.add(phoneNumber);
			} else if ("EMAIL".equals(property.name)) {
				TypedValue email = new TypedValue();
				email.value = property.value;
				int emailType = VCardTypes.AddressType
						.parseType(firstOrNull(property.params));
				if (emailType == 0) {
					String customType = firstOrNull(property.params);
				}
				email.type = emailType;
				contact.emails.add(email);
			} else if ("PHOTO".equals(property.name)) {
				// Taken verbatim; if several PHOTO properties appear, the last one wins.
				contact.photo = property.value;
			} else if ("ADR".equals(property.name)) {
				TypedValue address = new TypedValue();
				address.value = property.value;
				int addressType = VCardTypes.AddressType
						.parseType(firstOrNull(property.params));
				if (addressType == 0) {
					String customType = firstOrNull(property.params);
				}
				address.type = addressType;
				contact.addresses.add(address);
			} else if ("NOTE".equals(property.name)) {
				contact.note = property.value;
			} else if ("BDAY".equals(property.name)) {
				contact.birthday = property.value;
			}
		}

		if(contact.photo==null){
			KandyLog.d(TAG, "getContactImage: There is no picture in vCard");
			return null;
		}
		// Flag 0 is Base64.DEFAULT; the string's bytes use the platform default charset, which
		// covers the ASCII Base64 alphabet.
		byte[] decodedImage = Base64.decode(contact.photo.getBytes(), 0);
		return BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);

	}

	/**
	 * Returns the element the iterator yields first, or null for an empty collection; the
	 * collection itself must not be null.
	 */
	static <T> T firstOrNull(Collection<T> collection) {
		if (collection.isEmpty()) {
			return null;
		} else {
			return collection.iterator().next();
		}
	}

	/**
	 * Holds every recognised field, though getContactImage reads only photo from it.
	 */
	private static class VCardContact {
		String fullName;
		String photo;
		ArrayList<TypedValue> phones = new ArrayList<>();
		ArrayList<TypedValue> emails = new ArrayList<>();
		ArrayList<TypedValue> addresses = new ArrayList<>();
		String note;
		String birthday;
	}

	private static class TypedValue {
		String value;
		int type;
	}

}
