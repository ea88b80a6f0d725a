/*
 * Package-private callback, so only the WebRTC package can implement or call it.
 */
package com.ixroto.mobile.core.WebRTC;

/**
 * Told when ICE candidate collection has ended, normally or by timeout.
 */
interface IceEventListener {
	void onIceGatheringComplete();
}
