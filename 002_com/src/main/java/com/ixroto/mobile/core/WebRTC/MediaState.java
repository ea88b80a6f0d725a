/*
 * Plain holder for one call's audio, video, hold and name state.
 */
package com.ixroto.mobile.core.WebRTC;

final class MediaState {

	boolean audioEnabled;
	boolean videoEnabled;
	boolean onHold;
	String name;
}
