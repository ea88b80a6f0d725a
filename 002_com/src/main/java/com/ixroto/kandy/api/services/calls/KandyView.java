/*
 * Exposes the WebRTC video view under a Kandy name; the context-and-attributes constructor lets
 * layouts inflate it, and it adds no behaviour.
 */
package com.ixroto.kandy.api.services.calls;

import android.content.Context;
import android.util.AttributeSet;

import com.ixroto.mobile.core.WebRTC.view.VideoView;

public class KandyView extends VideoView {

    public KandyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }   
    
}
