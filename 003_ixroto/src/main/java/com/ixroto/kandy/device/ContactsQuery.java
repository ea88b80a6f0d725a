/*
 * Reads the device address book through the application's ContentResolver. queryAllContacts
 * returns visible contacts sorted by display name, optionally narrowed by filter flags, and
 * queryAllContactData returns every data row with its mime type and generic DATA columns. The
 * nested ContactRow and ContactDataRow classes hold the URIs, projection and sort order, and read
 * typed values from a cursor that the caller has already positioned. exportContactVcard copies a
 * contact's vCard into the chat download area through StorageHelper, and getContactPhotoUri
 * resolves a contact's photo URI. Cursors returned by the two query methods are left open, so the
 * caller must close them.
 */
package com.ixroto.kandy.device;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.storage.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ContactsQuery {

    /**
     * Query settings and column readers for the contacts table. The static fields are public and
     * not final, so reassigning one changes every later query that uses it.
     */
    public static class ContactRow {
        public static Uri contentUri = android.provider.ContactsContract.Contacts.CONTENT_URI;

        // The sort order for the returned Cursor
        public static String sortOrder = android.provider.ContactsContract.Contacts.DISPLAY_NAME + " ASC";

        /**
         * Only these three columns are fetched. Any column read from a cursor returned by
         * queryAllContacts must appear in this list.
         */
        public static String[] projection = new String[]{
                android.provider.ContactsContract.Contacts._ID,
                android.provider.ContactsContract.Contacts.LOOKUP_KEY,
                android.provider.ContactsContract.Contacts.DISPLAY_NAME,
        };

        /**
         * Looks the column up by name on each call, so it does not depend on column order. The
         * cursor must already be on a row.
         */
        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(android.provider.ContactsContract.Contacts._ID));
        }

        public static String getDisplayName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME));
        }
    }

    /**
     * Readers for the generic contact data table. There one contact owns many rows, and each row's
     * mime type decides what its DATA columns hold. Use the kind checks below to choose which
     * reader applies to the current row.
     */
    public static class ContactDataRow {
        public static Uri contentUri = android.provider.ContactsContract.Data.CONTENT_URI;

        /**
         * Links a data row back to the ContactRow id of the contact that owns it.
         */
        public static long getContactId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(android.provider.ContactsContract.Data.CONTACT_ID));
        }

        public static String getMimeType(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Data.MIMETYPE));
        }

        /**
         * Calls equals on the argument, so mimeType must not be null. The same holds for the three
         * checks below.
         */
        public static boolean isPhoneMimeType(String mimeType) {
            return mimeType.equals(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        }

        public static boolean isEmailMimeType(String mimeType) {
            return mimeType.equals(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        }

        public static boolean isNameMimeType(String mimeType) {
            return mimeType.equals(android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }

        public static boolean isOrganizationMimeType(String mimeType) {
            return mimeType.equals(android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        }

        public static String getPhoneNumber(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
        }

        /**
         * Reads TYPE as a string and compares it with the platform's integer type codes turned
         * into text. The home code maps to HOME and the mobile code maps to MOBILE. A null value
         * and every other code, work and custom included, map to OTHER.
         */
        public static KandyContactRecordType getEmailType(Cursor cursor) {
            String emailType = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.TYPE));
            if (emailType == null) {
                return KandyContactRecordType.OTHER;
            }
            else
            if (emailType.equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME))) {
                return KandyContactRecordType.HOME;
            }
            else
            if (emailType.equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Email.TYPE_MOBILE))) {
                return KandyContactRecordType.MOBILE;
            }
            else
                return KandyContactRecordType.OTHER;
        }

        public static String getEmailAddress(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Email.ADDRESS));
        }


        /**
         * Uses the same string comparison as getEmailType, with one more branch: the home, mobile
         * and work codes map to their record types. A null value or any other code maps to OTHER.
         */
        public static KandyContactRecordType getPhoneType(Cursor cursor) {
            String phoneType = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE));
            if (phoneType == null) {
                return KandyContactRecordType.OTHER;
            }
            else
            if (phoneType.equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME))) {
                return KandyContactRecordType.HOME;
            }
            else
            if (phoneType.equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))) {
                return KandyContactRecordType.MOBILE;
            }
            else
            if (phoneType.equals(String.valueOf(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK))) {
                return KandyContactRecordType.WORK;
            }
            else
                return KandyContactRecordType.OTHER;
        }

        /**
         * These readers fetch generic DATA columns through kind-specific constant names. Their
         * values only mean something when the row's mime type matches that kind: a structured-name
         * row for getData2, getData3 and getData5, and an organization row for the readers after
         * them.
         */
        public static String getData2(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.DATA2));
        }

        public static String getData3(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.DATA3));
        }

        public static String getData5(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.StructuredName.DATA5));
        }

        public static String getData1(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.DATA1));
        }

        public static String getData4(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.DATA4));
        }

        public static String getData6(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.DATA6));
        }

        public static String getData5Text(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Organization.DATA5));
        }

    }

    /**
     * Builds the where clause from the filters, then queries the contacts table. The clause always
     * starts with the visible-group test. Each HAS_PHONE_NUMBER or IS_FAVORITE filter appends its
     * condition joined by AND, and other values add nothing. ALL resets the clause to the
     * visible-group test alone and stops the loop, so ALL overrides every other filter. For
     * example, [HAS_PHONE_NUMBER, IS_FAVORITE] gives visible AND has-phone AND starred. A null
     * array queries all visible contacts. Elements must be non-null, because the switch reads each
     * one.
     */
    public static Cursor queryAllContacts(KandyDeviceContactsFilter[] filters) {
        String selection = android.provider.ContactsContract.Contacts.IN_VISIBLE_GROUP + " > 0";

        if (filters != null) {
            // The trailing AND added here and after each condition is removed after the loop. With
            // an empty array, or only filters that add nothing, removing it leaves just the
            // visible-group test.
            selection = selection + " AND ";
            for (KandyDeviceContactsFilter filter:filters) {
                if (KandyDeviceContactsFilter.ALL.equals(filter)) {
                    selection = android.provider.ContactsContract.Contacts.IN_VISIBLE_GROUP + " > 0 ";
                    break;
                }
                switch (filter) {
                    case HAS_PHONE_NUMBER:
                        selection = selection + android.provider.ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0 AND ";
                        break;
                    case IS_FAVORITE:
                        selection = selection + android.provider.ContactsContract.Contacts.STARRED + " > 0 AND ";
                        break;
                    default:
                        break;
                }
            }

            // Removes only the last " AND ", so "a > 0 AND b > 0 AND " becomes "a > 0 AND b > 0".
            // The ALL reset ends in a plain space, so it skips this step.
            if (selection != null && !TextUtils.isEmpty(selection) && selection.endsWith(" AND ")) {
                StringBuilder sb = new StringBuilder(selection);
                int start = selection.lastIndexOf(" AND ");
                int end = start + " AND ".length();
                sb.replace(start, end, "");
                selection = sb.toString();
            }
        }

        // The clause has no placeholders, so no arguments are bound.
        final String[] selectionArgs = null;

        return queryContacts(ContactRow.projection, selection, selectionArgs);
    }

    private static Cursor queryContacts(String projection[], String selection, String[] selectionArgs) {
        return query2(ContactRow.contentUri, projection,
                selection, selectionArgs,
                ContactRow.sortOrder);
    }

    /**
     * Fetches every data row of every contact, unsorted. It includes the owner ids, the mime type
     * and all fifteen DATA columns, so that any ContactDataRow reader can find its column by name.
     */
    public static Cursor queryAllContactData() {
        // Define the columns to retrieve
        String[] projection = new String[] {
                android.provider.ContactsContract.Data._ID,
                android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
                android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                android.provider.ContactsContract.Data.MIMETYPE,
                android.provider.ContactsContract.Data.DATA1,
                android.provider.ContactsContract.Data.DATA2,
                android.provider.ContactsContract.Data.DATA3,
                android.provider.ContactsContract.Data.DATA4,
                android.provider.ContactsContract.Data.DATA5,
                android.provider.ContactsContract.Data.DATA6,
                android.provider.ContactsContract.Data.DATA7,
                android.provider.ContactsContract.Data.DATA8,
                android.provider.ContactsContract.Data.DATA9,
                android.provider.ContactsContract.Data.DATA10,
                android.provider.ContactsContract.Data.DATA11,
                android.provider.ContactsContract.Data.DATA12,
                android.provider.ContactsContract.Data.DATA13,
                android.provider.ContactsContract.Data.DATA14,
                android.provider.ContactsContract.Data.DATA15,
                };

        // Construct selection clause
        // it can be null to return all rows
        final String selection = null;

        // Selection arguments
        // it can be null if selection is null
        String[] selectionArgs = null;

        return queryContactData(projection, selection, selectionArgs);
    }

    private static Cursor queryContactData(String projection[], String selection, String[] selectionArgs) {
        return query2(ContactDataRow.contentUri, projection,
                selection, selectionArgs,
                null);
    }

    /**
     * Shared query path for both tables. It runs on the calling thread and returns the cursor as
     * ContentResolver gives it, which can be null, without moving or closing it.
     */
    private static Cursor query2(Uri contentUri, String projection[], String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver cr = Kandy.getApplicationContext().getContentResolver();
        // Execute the query
        Cursor cursor = cr.query(
                contentUri,
                projection, // Columns to return
                selection, // Columns for the where clause
                selectionArgs, // Values for the where clause
                sortOrder);    // Sort order
        return cursor;
    }

    /**
     * Queries contactUri for each row's lookup key and display name. It opens the contact's vCard
     * through the vCard content URI for that key, reads it into memory and saves it as
     * "<name>.vcf". The first row whose read and save succeed ends the loop. A
     * FileNotFoundException or IOException on a row is printed and the next row is tried. Returns
     * the saved file's URI. Returns null when the cursor is null or empty, when no row succeeds,
     * or when the save itself yields null.
     */
    public static Uri exportContactVcard(Uri contactUri, String defaultFileName) {
        ContentResolver cr = Kandy.getApplicationContext().getContentResolver();
        Cursor cursor = cr.query(contactUri, null, null, null, null);
        Uri exportedFileUri = null;

        if (cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    final String lookupKey = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY
                            ));

                    final String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

                    // Read all contact data
                    try {
                        final AssetFileDescriptor fd = Kandy.getApplicationContext().getContentResolver()
                                .openAssetFileDescriptor(uri, "r");
                        final FileInputStream fis = fd.createInputStream();
                        // The buffer size comes from the descriptor's declared length. The loop
                        // keeps reading until the buffer is full or read returns zero or -1,
                        // because one read may deliver fewer bytes than requested.
                        final byte[] data = new byte[(int) fd.getDeclaredLength()];
                        int offset = 0;
                        int count;
                        while (offset < data.length
                                && (count = fis.read(data, offset, data.length - offset)) > 0) {
                            offset += count;
                        }

                        // The contact's display name becomes the file name when it has one.
                        // defaultFileName is used only for a contact without a name.
                        String fileName = defaultFileName;
                        if (displayName != null) {
                            fileName = displayName;
                        }

                        exportedFileUri = saveVcardFile(data, fileName);
                        // Leaves the do-while after the first successful export. The finally block
                        // still closes the cursor.
                        break;

                    } catch (final FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());

            } finally {
                // Runs whether the loop ends by break, by running out of rows, or by an unchecked
                // exception.
                cursor.close();
            }
        }

        return exportedFileUri;
    }

    /**
     * Looks up the provided contact's default photo URI and returns it
     *
     * @param lookupUri  A contact's content URI in the Contacts table.
     */
    public static Uri getContactPhotoUri(Uri lookupUri){
        // The contact's photo URI
        Uri photoUri = null;
        // Appending the photo sub-directory makes the query read the contact's photo row. When the
        // cursor is null or has no row, the method returns null.
        Uri queryUri = Uri.withAppendedPath(lookupUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        ContentResolver cr = Kandy.getApplicationContext().getContentResolver();

        // Retrieves the photo URI from the contact's photo directory.
        Cursor cursor  = cr.query(queryUri, new String[]{ContactsContract.Contacts.Photo.PHOTO_URI},
                null, null, null);

        // The projection has a single column, so column 0 is PHOTO_URI.
        if (cursor != null && cursor.moveToFirst()) {
           try {
               cursor.moveToFirst();

               // Retrieves the photo URI
               photoUri = Uri.parse(cursor.getString((int) 0));

           } finally {
                cursor.close();
            }
        }

        return photoUri;
    }

    /**
     * Writes the bytes to "<basePath>/upload/contact/<name>.vcf" under the chat download media
     * path. The folder name is the CONTACT media type in lower case. If createUploadFile rejects
     * the name, it returns null, and saveFile then also returns null for that null file.
     */
    private static Uri saveVcardFile(byte[] fileData, String displayName) throws IOException {
        String basePath = KandyCore.getInstance().getModules().getChatService()
                .getSettings().getDownloadMediaPath().getAbsolutePath();

        String contentType =  KandyMessageMediaItemType.CONTACT.name().toLowerCase(Locale.ENGLISH);

        String fileName = displayName + "." + "vcf";

        File targetFile = StorageHelper.createUploadFile(basePath, contentType, fileName);

        return StorageHelper.saveFile(targetFile, fileData);
    }

}
