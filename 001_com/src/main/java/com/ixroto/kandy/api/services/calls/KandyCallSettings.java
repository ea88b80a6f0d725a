package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.connection.service.ConnectionManager;
import com.ixroto.mobile.api.utilities.Configuration;

/**
 * This class represent configuration settings for calls
 *
 */
public class KandyCallSettings {

    /**
     * Get the current camera mode
     * Get the camera the app should open by default.
     * @return The Kandy camera info {@link KandyCameraInfo}
     */
    public KandyCameraInfo getCameraMode() {
        Configuration configuration = ConnectionManager.getInstance()
                .getConnectionManager()
                .getConfiguration();
        KandyCameraInfo kandyCameraInfo = null;

        if(configuration != null) {
            // A missing configuration and a null result from fromInt both fall back to
            // FACING_FRONT below.
            kandyCameraInfo = KandyCameraInfo.fromInt(configuration.getDefaultCameraMode());
        }

        if(kandyCameraInfo == null) {
            kandyCameraInfo = this.getDefaultCameraMode();
        }

        return kandyCameraInfo;
    }

    /**
     * Set the camera the app should open by default.
     * @param newMode  The Kandy camera info {@link KandyCameraInfo}
     */
    public void setCameraMode(KandyCameraInfo newMode) throws KandyIllegalArgumentException {

        if(newMode==null){
            throw new KandyIllegalArgumentException("Invalid argument");
        }
        Configuration configuration = ConnectionManager.getInstance().getConnectionManager().getConfiguration();
        // Stored as the int from toValue, the form getCameraMode reads back through fromInt. With
        // no configuration, the new mode is dropped without any error.
        if (configuration!=null)configuration.setDefaultCameraMode(newMode.toValue());
    }



    /**
     * This method indicates which default camera should be open for video call
     * @return {@link KandyCameraInfo}
     */
    private KandyCameraInfo getDefaultCameraMode() {
        return KandyCameraInfo.FACING_FRONT;
    }
}
