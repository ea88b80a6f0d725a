/*
 * Maps camera facing to int codes; fromInt scans all items and returns null, not UNKNOWN, for an
 * unmatched code.
 */
package com.ixroto.kandy.api.services.common;

public enum KandyCameraInfo {
	
	UNKNOWN(-1), FACING_BACK(0), FACING_FRONT(1);

	private int mValue = -1;

	private KandyCameraInfo(int value) {
		mValue = value;
	}

	public final int toValue() {
		return mValue;
	}
	
	public static KandyCameraInfo fromInt(int arg){
		for(KandyCameraInfo camInfo : KandyCameraInfo.values()){
			if(camInfo.toValue() == arg){
				return camInfo;
			}
		}
		return null;
	}
}
