package com.ixroto.kandy.core.impl;

public enum PushService {
	NONE,
	GCM,
	KANDY_WS;

	// GCM and KANDY_WS are written as "NATIVE" and "KANDY"
	public String toString() {
		String str = "";
		switch (this) {
		case GCM:
			str = new String("NATIVE");
			break;
		case KANDY_WS:
			str = new String("KANDY");
			break;
		// NONE lands here and is written by its constant name.
		default:
			str = super.toString();
		}
		return str;
	}
}
