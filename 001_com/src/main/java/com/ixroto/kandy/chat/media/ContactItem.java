/*
 * Contact message item sent as a vCard file. During the FileItem constructor, the overridden
 * resolveLocalUri remembers the original contact uri and exports non-file uris to a vCard. The
 * media store query then runs against that remembered uri with no projection or selection, so
 * readCursor picks up the contact's display name. Afterwards the constructor forces the vCard mime
 * type and looks up the contact photo, which getContactImage uses as a thumbnail.
 */
package com.ixroto.kandy.chat.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.util.image.BitmapFileDecoder;
import com.ixroto.kandy.api.services.chats.IKandyContactItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.device.ContactsQuery;
import com.ixroto.kandy.media.MediaThumbnails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a contact item sent as a vCard.
 */
public class ContactItem extends FileItem implements IKandyContactItem {

    private static final String logTag = ContactItem.class.getSimpleName();

    private String contactDisplayName;

    /**
     * Assigned inside resolveLocalUri, which runs from the superclass constructor. It must stay
     * without an initializer, or the contact uri would be reset to null once super() returns;
     * contactDisplayName depends on this in the same way.
     */
    private Uri contentUri;


    /**
     * Instantiates a new ContactItem.
     *
     * @param text     the text message
     * @param localDataUri the local data uri
     * @throws KandyIllegalArgumentException if the uri is null
     */
    public ContactItem(String text, Uri localDataUri) throws KandyIllegalArgumentException {
        super(text, localDataUri);
        // Overrides whatever resolveMimeType derived from the extension, so every contact built
        // this way is typed as a vCard.
        mimeType = "text/x-vcard";
        localThumbnailUri = resolveUri(localDataUri);
    }

    public ContactItem() {

    }


    /**
     * Gets display name of contact.
     *
     * @return display name of contact
     */
    @Override
    public String getContactDisplayName() {
        // The name is cached on first use, so later changes to displayName are not reflected.
        if (contactDisplayName == null) {
            // falls back to the file display name
            contactDisplayName = getDisplayName();
        }
        return contactDisplayName;
    }


    @Override
    protected Uri resolveLocalUri() {
        contentUri = localDataUri;
        String scheme = localDataUri.getScheme();

        // Any uri with a scheme other than file, such as a contacts content uri, is exported with
        // the serverUuid string, which initDefaults has already set.
        if (scheme != null && !ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return ContactsQuery.exportContactVcard(localDataUri, serverUuid.toString());
        }


        return super.resolveLocalUri();
    }


    private Uri resolveUri(Uri uri) {
        return ContactsQuery.getContactPhotoUri(uri);
    }


    @Override
    protected void resolveMimeType() {
        // Differs from the parent in two ways: the extension is not lower-cased, and a missing
        // mime type falls back to the vCard type instead of throwing.
        fileExtension = MimeTypeMap.getFileExtensionFromUrl(localDataUri.toString());
        if(fileExtension == null || TextUtils.isEmpty(fileExtension)) {
            int dotIndex = localDataUri.toString().lastIndexOf('.');

            if(dotIndex != -1) {
                fileExtension = localDataUri.toString().substring(dotIndex + 1);
            }
        }

        if(fileExtension != null) {
            mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension);
        }

        if(mimeType == null) {
            mimeType = "text/x-vcard";
        }
    }


    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.CONTACT;
    }


    @Override
    public void initFromJson(JSONObject jsonObject) {
        super.initFromJson(jsonObject);
        try {
            this.contactDisplayName = jsonObject.getString("contact_display_name");
        } catch (JSONException e) {
            KandyLog.w(logTag, "initFromJson: " + e.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        if (this.contactDisplayName != null) {
            try {
                jsonObject.put("contact_display_name", this.contactDisplayName);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        return jsonObject;
    }

    @Override
    public boolean isFileBased() {
        return true;
    }

    @Override
    protected void readCursor(Cursor cursor) {

        // The parent readCursor is not called, so size, dates and title stay unset and the
        // constructor falls back to the file length. Example: a contact "Ann" with extension "vcf"
        // gives contactDisplayName "Ann" and displayName "Ann.vcf"; a row with no name uses the
        // serverUuid string instead.
        if(cursor != null && cursor.getCount() >= 1){
            cursor.moveToFirst();
            do {

                displayName = CursorUtils.getString(cursor,ContactsContract.Contacts.DISPLAY_NAME);

                if(displayName == null){
                    displayName = serverUuid.toString();
                }

                contactDisplayName = displayName;

                displayName = displayName + "." + fileExtension;

            }while (cursor.moveToNext());
        }
    }

    @Override
    protected String[] getProjection() {
        return null;
    }

    @Override
    protected String getQuerySelection() {
        return null;
    }

    @Override
    protected Uri getContentUri() {
        return contentUri;
    }


    public Bitmap getContactImage() {
        // A null thumbnail decodes the local vCard path itself, and any scheme other than content
        // or file leaves the result null.
        Bitmap bitmap = null;
        if (localThumbnailUri == null) {
            bitmap = BitmapFileDecoder.decodeFile(localDataUri.getPath());
        } else if (localThumbnailUri.getScheme().equalsIgnoreCase("content")) {
            bitmap = MediaThumbnails.getInstance().getImageBitmap(localThumbnailUri);
        } else if (localThumbnailUri.getScheme().equalsIgnoreCase("file")) {
            bitmap = BitmapFactory.decodeFile(localThumbnailUri.getPath());
        }

        return bitmap;
    }
}
