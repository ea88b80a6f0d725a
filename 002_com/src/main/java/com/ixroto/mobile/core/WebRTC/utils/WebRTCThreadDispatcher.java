/*
 * Eagerly created singleton; the private constructor makes getInstance the only way to reach it,
 * and all dispatching behaviour is inherited from ThreadDispatcher.
 */
package com.ixroto.mobile.core.WebRTC.utils;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Single shared dispatcher that moves WebRTC callbacks onto the SDK worker thread.
 */
public class WebRTCThreadDispatcher extends ThreadDispatcher {

	private static WebRTCThreadDispatcher instance = new WebRTCThreadDispatcher();

	private WebRTCThreadDispatcher() {
	}

	public static WebRTCThreadDispatcher getInstance() {
		return instance;
	}
}
