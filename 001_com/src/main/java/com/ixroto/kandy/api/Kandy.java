package com.ixroto.kandy.api;

import android.content.Context;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.platform.device.DeviceInfo;
import com.ixroto.kandy.eventhandling.KandyEventDispatcher;
import com.ixroto.kandy.network.security.CertificatePinningSettings;
import com.ixroto.kandy.realtime.SocketConnectionManager;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;

/**
 * Class which represents a Kandy instance
 */
public class Kandy {
    /**
     * TAG indicate the source of log messages from Kandy class.
     */
    private final static String TAG = Kandy.class.getSimpleName();

    /**
     * Created lazily on first getInstance and kept for the process.
     */
    private static Kandy sInstance = null;

    /**
     * Null until initialize runs; getApplicationContext returns it as is.
     */
    private static Context sContext;

    private Kandy() {
        KandyLog.d(TAG, "initialize "+TAG);
    }

    /**
     * Get the Singleton instance of Kandy.
     *
     * @return the instance of Kandy
     */
    public static synchronized Kandy getInstance() {
        if (sInstance == null) {
            sInstance = new Kandy();
        }
        return sInstance;
    }

    /**
     * Initialize the Kandy instance.
     *
     * @param context the Android context
     * @param apiKey the Kandy cloud APIKey credential
     * @param apiSecret the Kandy cloud APISecret credential
     */
    public static void initialize(Context context, String apiKey, String apiSecret) {
        sContext = context.getApplicationContext();

        String version = KandyCore.getInstance().getModules().getConfig().getSettings().getMobileSdkVersion();
        KandyLog.d(TAG, "Kandy: ####################################");
        KandyLog.d(TAG, "Kandy: #### SDK version: 1.6.160(399)    ##");
        KandyLog.d(TAG, "Kandy: #### SDK environment: "+ KandyConfig.environment.toString()+"  ##");
        KandyLog.d(TAG, "Kandy: #### Mobile SDK version: "+version+" ##");
        KandyLog.d(TAG, "Kandy: ####################################");
        KandyLog.d(TAG, "initialize: ApiKey: " + apiKey);

        KandyDomain domain = new KandyDomain();
        domain.setApiKey(apiKey);
        domain.setApiSecret(apiSecret);
        // Credentials reach the auth manager before init wires the dispatchers.
        KandyCore.getInstance().getAuthManager().setDomain(domain);


        init();
    }

    private static void init() {
        KandyEventDispatcher messageDispatcher = KandyCore.getInstance().getConnectionManager();
        KandyCore.getInstance().getModules().getNetworkClient().setDispatcher(messageDispatcher);
        KandyCore.getInstance().getModules().getConnectionManager()
                .setDispatcher(messageDispatcher);
        // The socket manager gets the dispatcher only if power saver is off at this moment. Its
        // onMessagesReceived uses the dispatcher without a null check.
        if(!KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable()) {
            SocketConnectionManager.getInstance().setMessageHandler(messageDispatcher);
        }

        // SocketConnectionManager sends this id as device_native_id, so it must be stored before
        // the socket connects.
        String nativeDeviceId = DeviceInfo.getInstance().getDeviceIdentity().getNativeId();
        KandyCore.getInstance().getAuthManager().getSession().setNativeDeviceId(nativeDeviceId);
        CertificatePinningSettings.getInstance().initialize();
    }

    /**
     * Obtain the Application context.
     *
     * @return instance of {@link Context}
     */
    public static Context getApplicationContext() {
        // Null before initialize.
        return sContext;
    }

    /**
     * Gets Kandy Session module
     *
     * @return kandy session module instance
     */
    public static IKandySession getSession() {
        return KandyCore.getInstance().getAuthManager();
    }

    /**
     * Gets Kandy Provisioning module
     *
     * @return kandy provisioning module instance
     */
    public static IKandyProvisioning getProvisioning() {
        return KandyCore.getInstance().getProvisioning();
    }

    /**
     * Gets Kandy Access module
     *
     * @return kandy access module instance
     */
    public static IKandyAccess getAccess() {
        return KandyCore.getInstance().getAccess();
    }

    /**
     * Gets Kandy Services module
     *
     * @return kandy services module instance
     */
    public static IKandyServices getServices() {
        return KandyCore.getInstance().getServices();
    }

    /**
     * Gets Kandy Settings module
     *
     * @return kandy global settings module instance
     */
    public static IKandyGlobalSettings getGlobalSettings() {
        return KandyCore.getInstance().getGlobalSettings();
    }

    /**
     * Gets the version of the Kandy instance
     *
     * @return kandy instance version
     */
    public static String getVersion() {
        // The same text appears in the log banner above and in the client_sw_version query
        // parameter; keep all three equal.
        return "1.6.160";
    }

    /**
     * Gets the Kandy logger
     *
     * @return kandy logger instance
     */
    public static KandyLog getKandyLog() {
        return KandyCore.getInstance().getLogger();
    }
}
