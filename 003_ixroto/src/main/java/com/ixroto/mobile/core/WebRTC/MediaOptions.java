/*
 * Plain holder for a stream label and flags for video, audio and data.
 */
package com.ixroto.mobile.core.WebRTC;

class MediaOptions {
    public String  label;
    public boolean videoEnabled;
    public boolean audioEnabled;
    public boolean dataEnabled;
}
