/*
 * Two ICE candidate-gathering modes as an enum: vanilla and trickle.
 */
package com.ixroto.mobile.api.utilities;

public enum ICEOptions {

	ICE_VANILLA,
	ICE_TRICKLE,
}
