/*
 * Holds the name and image to apply when a group is created or updated. setGroupImageUri stores
 * the URI and also builds a matching image item. REMOVE_IMAGE yields a placeholder item with a
 * null server UUID and -1 for size, creation time and transfer state. Any other URI yields a
 * normal image item.
 */
package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.core.services.chats.model.items.GroupImage;

public class KandyGroupParams
{
	private static final String TAG = KandyGroupParams.class
			.getSimpleName();
	/**
	 * Parsed from an empty string; because setGroupImageUri compares with equals, any Uri equal to
	 * this one marks the image for removal.
	 */
	public static final Uri REMOVE_IMAGE = Uri.parse("");
	
	private IKandyImageItem mGroupImage;
	private String mGroupName;
	private Uri mGroupImageUri;
	
	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}
	
	public void setGroupImageUri(Uri uri) throws KandyIllegalArgumentException {
		// The URI is stored before the image is built, so if building throws, the new URI stays
		// paired with the previous image item.
		mGroupImageUri = uri;
		if (REMOVE_IMAGE.equals(uri)) {
			// empty image item marks the group image for removal
			mGroupImage = new GroupImage();
			mGroupImage.setServerUUID(null);
			((GroupImage) mGroupImage).setFileSize(-1l);
			((GroupImage) mGroupImage).setCreationTime(-1l);
			((GroupImage) mGroupImage).setTransferState(-1);
		} else {
			// Any other URI builds a regular image item with an empty first argument; an exception
			// from createImage leaves this method through its throws clause.
			mGroupImage = KandyMessageBuilder.createImage("", uri);
		}
	}
	
	/**
	 * Replaces the item without touching mGroupImageUri, so getImageUri may afterwards describe a
	 * different image than getGroupImage.
	 */
	public void setGroupImage(IKandyImageItem groupImage) {
		this.mGroupImage = groupImage;
	}
	
	public String getGroupName() {
		return mGroupName;
	}
	
	public IKandyImageItem getGroupImage() {
		return mGroupImage;
	}

	public Uri getImageUri() {
		return mGroupImageUri;
	}
}
