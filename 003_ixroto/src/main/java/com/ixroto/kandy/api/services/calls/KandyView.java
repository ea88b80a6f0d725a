package com.ixroto.kandy.api.services.calls;

import android.content.Context;
import android.util.AttributeSet;

import com.ixroto.mobile.core.WebRTC.view.VideoView;

/**
 * Kandy representation of view used for video view displaying
 */
public class KandyView extends VideoView {

    /**
     * This (Context, AttributeSet) constructor lets the view be inflated from a layout XML.
     */
    public KandyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
