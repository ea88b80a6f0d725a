/*
 * Reads and writes the default camera mode kept in the shared Configuration from
 * ConfigurationProvider. A read falls back to the front-facing camera when there is no
 * configuration or the stored integer does not map to a KandyCameraInfo. A write does nothing when
 * there is no configuration.
 */
package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.provider.core.config.ConfigurationProvider;
import com.ixroto.mobile.api.utilities.Configuration;

/**
 * Kandy Call Settings.
 */
public class KandyCallSettings {

    /**
     * Get camera mode
     *
     * @return {@link KandyCameraInfo} object
     */
    public KandyCameraInfo getCameraMode() {
        KandyCameraInfo cameraMode = null;
        Configuration config = ConfigurationProvider.getInstance().getConfigurationManager().getConfiguration();
        if (config != null) {
            cameraMode = KandyCameraInfo.fromInt(config
                    .getDefaultCameraMode());
        }
        // Covers both cases: no configuration, and fromInt yielding null for the stored value.
        if (null == cameraMode) {
            cameraMode = getDefaultCameraMode();
        }
        return cameraMode;
    }


    /**
     * Set camera mode
     *
     * @param mode {@link KandyCameraInfo} object
     * @throws KandyIllegalArgumentException if mode is null
     */
    public void setCameraMode(KandyCameraInfo mode) throws KandyIllegalArgumentException {
        // Checked first because mode.toValue() is called on it below.
        if (mode == null) {
            throw new KandyIllegalArgumentException("Invalid argument");
        }
        Configuration config = ConfigurationProvider.getInstance().getConfigurationManager().getConfiguration();
        // Without a configuration the call returns normally and nothing is stored.
        if (config != null) {
            config.setDefaultCameraMode(mode.toValue());
        }
    }

    private KandyCameraInfo getDefaultCameraMode() {
        return KandyCameraInfo.FACING_FRONT;
    }

}
