package com.ixroto.kandy.api.services.common;

/**
 * Simple enumeration for identification of cameras devices 
 * Values can be used for obtaining the requested camera id. 
 */
public enum KandyCameraInfo {
    /**Unknown camera*/
    UNKNOWN(-1),
    /**Back camera, value 0 */
    FACING_BACK(0),
    /** Front camera, value 1*/
    FACING_FRONT(1);
	
	private int mValue = -1;

    KandyCameraInfo(int value) {
        mValue = value;
    }
    
    public int toValue() {
		return mValue;
	}
    
    /**
     * An unmatched value gives null, not UNKNOWN; only -1 itself maps to UNKNOWN. Callers must
     * check for null.
     */
    public static KandyCameraInfo fromInt(int value) {
    	for (KandyCameraInfo camera : KandyCameraInfo.values()) {
			if (camera.toValue() == value) {
				return camera;
			}
		}
    	return null;
    }

}
