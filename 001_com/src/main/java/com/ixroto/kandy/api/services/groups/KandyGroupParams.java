/*
 * Collects the name and image that a caller wants applied to a group. Setting an image URI also
 * builds the matching image item, so getGroupImage and getImageUri stay paired unless
 * setGroupImage later replaces the item on its own. Passing the REMOVE_IMAGE sentinel gives an
 * item marked for removal instead of one built from a URI.
 */
package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media.ImageMediaItem;

public class KandyGroupParams {
  private static final String TAG = KandyGroupParams.class.getSimpleName();
  private String mGroupName;
  private IKandyImageItem mGroupImage;
  private Uri mGroupImageUri;
  /**
   * Sentinel that setGroupImageUri compares with equals; passing it selects the removal branch
   * instead of building an image from the URI.
   */
  public static final Uri REMOVE_IMAGE = Uri.parse("");

  public void setGroupName(String groupName) {
    mGroupName = groupName;
  }

  public void setGroupImageUri(Uri uri) throws KandyIllegalArgumentException {
    // The URI is stored before the image is built, so if createImage throws, getImageUri already
    // returns the new URI while getGroupImage still holds the previous item.
    mGroupImageUri = uri;
    if (REMOVE_IMAGE.equals(uri)) {
      mGroupImage = new ImageMediaItem();
      // This "special" value, indicates that the existing image should be removed from the group object.
      mGroupImage.setServerUUID(null);
      ((ImageMediaItem) mGroupImage).setHeight(-1L);
      ((ImageMediaItem) mGroupImage).setWidth(-1L);
      ((ImageMediaItem) mGroupImage).setOrientation(-1);
    } else {
      // Every URI other than the sentinel is turned into an image item by
      // KandyMessageBuilder.createImage.
      mGroupImage = KandyMessageBuilder.createImage("", uri);
    }
  }

  public void setGroupImage(IKandyImageItem imageItem) {
    mGroupImage = imageItem;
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
