package com.ixroto.kandy.chat.transfer.message;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.chats.IKandyContactItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.transfer.FileExtensionUtils;
import com.ixroto.kandy.media.MediaThumbnails;
import com.ixroto.kandy.device.ContactsQuery;
import com.ixroto.kandy.util.CursorUtils;
import com.ixroto.kandy.util.image.BitmapFileDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to handle contact data information. It is used to keep
 * media item data such we it is represented in android system. It uses content
 * providers to access media item
 */
public final class ContactMessageData extends FileMessageData implements IKandyContactItem {

    /**
     * Set by normalizeUri and returned as the content URI. It is null until normalizeUri has run.
     */
    private Uri resolvedUri;

    private String contactDisplayName;

    /**
     * @param displayName    - display name of contact.
     * @param localDataUri - uri to contact db.
     */
    public ContactMessageData(String displayName, Uri localDataUri)
            throws KandyIllegalArgumentException {
        super(displayName, localDataUri);
        // The MIME type starts as vCard. resolveMimeType replaces it when the URI carries an
        // extension with a known type.
        this.mimeType = "text/x-vcard";
        this.localThumbnailUri = ContactsQuery.getContactPhotoUri(localDataUri);
    }

    public ContactMessageData() {
        super();
    }


    @Override
    public String getContactDisplayName() {
        // Falls back to the display name once and caches it, so a later change of the display name
        // is not picked up.
        if (contactDisplayName == null) {
            this.contactDisplayName = super.getDisplayName();
        }
        return contactDisplayName;
    }

    //----------------------------------------------------------------------------------------------
    // file operation
    //----------------------------------------------------------------------------------------------
    @Override
    protected Uri normalizeUri() {
        // resolvedUri is always the raw local URI, whichever branch runs below.
        resolvedUri = this.localDataUri;

        String scheme;
        // With no scheme, or a file scheme, the parent handles it as a plain file. Any other
        // scheme is resolved through ContactsQuery, which needs serverUuid to be non-null by then.
        if ((scheme = localDataUri.getScheme()) == null
                || "file".equalsIgnoreCase(scheme)) {
            return super.normalizeUri();
        } else {

            return ContactsQuery.exportContactVcard(this.localDataUri, serverUuid.toString());
        }
    }

    @Override
    protected void resolveMimeType() {
        // MimeTypeMap can return an empty string for names it won't parse. The plain last-dot rule
        // is then tried instead.
        fileExtension = MimeTypeMap.getFileExtensionFromUrl(this.localDataUri.toString());
        if (TextUtils.isEmpty(fileExtension)) {
            fileExtension = FileExtensionUtils.getFileExtension(this.localDataUri.toString());
        }

        // With no extension, mimeType keeps its earlier value. An extension with no known type
        // maps to null and then gets the vCard default below.
        if (!TextUtils.isEmpty(fileExtension)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }

        // if no mime type all set set default.
        if (mimeType == null) {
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

        // jsonObject must be non-null here even though the parent tolerates null, and serverUuid
        // must already be set. The display name is the lower-cased UUID.
        displayName = serverUuid.toString().toLowerCase();

        try {
            contactDisplayName = jsonObject.getString("contact_display_name");
        } catch (JSONException e) {
            KandyLog.w("KandyContactMessageData", "initFromJson: " + e.getLocalizedMessage());
        }

    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        if (contactDisplayName != null) {
            try {
                jsonObject.put("contact_display_name", contactDisplayName);
            } catch (JSONException e) {
                KandyLog.w("KandyContactMessageData", "toJson:  " + e.getLocalizedMessage(), e);
            }
        }
        return jsonObject;
    }

    @Override
    public boolean isFileBased() {
        return true;
    }

    /**
     * Reads the contact display name from the cursor.
     */
    @Override
    protected void handleCursor(final Cursor c) {

        // Each row overwrites the names, so the last row wins. A missing display_name falls back
        // to the UUID. An empty or null cursor leaves both names unchanged.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                displayName = CursorUtils.getString(c, "display_name");

                if (displayName == null) {
                    displayName = serverUuid.toString();
                }

                // The contact name is taken before the extension is appended. With a row "Ann" and
                // extension "vcf", contactDisplayName is "Ann" and displayName is "Ann.vcf".
                contactDisplayName = displayName;
                // append the file extension to the display name
                displayName += ("." + fileExtension);

            } while (c.moveToNext());
        } else {
            return;
        }
    }


    //----------------------------------------------------------------------------------------------
    // media store query data
    //----------------------------------------------------------------------------------------------

    @Override
    protected String[] getProjection() {
        return null;
    }

    @Override
    protected String getSelection() {
        return null;
    }

    @Override
    protected Uri getContentUri() {
        // is set in normalizeUri.
        return resolvedUri;
    }


    @Override
    public Bitmap getContactImage() {
        // With no thumbnail, the data URI's path is decoded as a file. Content thumbnails go
        // through MediaThumbnails and file thumbnails through BitmapFactory. Any other scheme
        // gives null.
        Bitmap image = null;
        if (this.localThumbnailUri == null) {
            image = BitmapFileDecoder.decodeFile(this.localDataUri.getPath());
        } else if (this.localThumbnailUri.getScheme().equalsIgnoreCase("content")) {
            image = MediaThumbnails.getInstance().getImageBitmap(
                    this.localThumbnailUri);
        } else if (this.localThumbnailUri.getScheme().equalsIgnoreCase("file")) {
            // if file sheme
            image = BitmapFactory.decodeFile(this.localThumbnailUri.getPath());
        }

        return image;
    }
}
