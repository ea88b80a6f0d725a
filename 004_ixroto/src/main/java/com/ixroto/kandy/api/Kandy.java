package com.ixroto.kandy.api;

import android.content.Context;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.constants.ApiConstants;
import com.ixroto.kandy.core.KandyServiceLocator;
import com.ixroto.kandy.connection.ConnectionManager;
import com.ixroto.kandy.utils.device.SdkInfo;
import com.ixroto.kandy.events.EventDispatcher;

/**
 * Kandy is the main class of the Kandy SDK. It acts like a registry that allows access to all the necessary services and
 * facilities.<br>
 * <br>
 * To use the Kandy SDK, you need to first get an instance of {@link Kandy} (which is done by calling {@link Kandy#getInstance()}),
 * and then you can get access to the necessary services. These services are represented as the following interfaces:<br>
 * <ul>
 * <li>SDK Session - {@link IKandySession}</li>
 * <li>Capabilities, Messaging, Call History - {@link IKandyServices}</li>
 * <li>Platform Registration and Authentication - {@link IKandyAccess}</li>
 * <li>Provisioning Services - {@link IKandyProvisioning}
 * </ul>
 * <p>
 * Kandy should be initialized before making use of any of its facilities and will be used
 * throughout the lifetime of the application. You should do this from the main Activity of the Application. The
 * initialization is done by passing the user's {@link Context} to the {@link Kandy#initialize} in this method.
 * <p>
 * <b>Example:</b><br>
 * </p>
 * 
 * <pre>
 * <code>
 * Kandy.initialize(your application Context, your apiKey, your apiSecret);
 * </code>
 * </pre>
 */
public class Kandy {

    /**
     * Static facade: all state lives in static fields and KandyServiceLocator.
     */
    private static final String TAG = Kandy.class.getSimpleName();

    private static Kandy sInstance = null;

    private static Context sContext;

    /**
     * The instance holds no state; getInstance only returns a shared object.
     */
    private Kandy() {
        KandyLog.d(TAG, "initialize " + Kandy.class.getSimpleName());
    }

    /**
     * Get the instance of Kandy. If we already have one, just return it. Otherwise, create a new one.
     *
     * @return {@link Kandy} instance
     */
    public static synchronized Kandy getInstance() {
        if (sInstance == null) {
            sInstance = new Kandy();
        }
        return sInstance;
    }

    /**
     * Kandy should be initialized before making use of any of its facilities and will be used throughout the lifetime
     * of the application. You should do this from the main Activity of the Application. The initialization is done by
     * passing the user's {@link Context} to the {@link Kandy}
     *
     * @param context - The user's Context, such as an Activity or an Application.
     */
    public static void initialize(
            Context context, String apiKey, String apiSecret
    ) {
        // Kept for getApplicationContext(), which returns null until this runs.
        sContext = context.getApplicationContext();

        KandyLog.d(TAG, "Kandy: ####################################");
        KandyLog.d(TAG, "Kandy: #### SDK version: 1.6.02(241) ####");
        KandyLog.d(TAG, "Kandy: #### SDK environment: " + ApiConstants.environment.toString() + " ##");
        KandyLog.d(TAG, "Kandy: ####################################");

        KandyLog.d(TAG, "initialize: ApiKey: " + apiKey);

        // The domain must be on the session before init() wires the event handlers.
        KandyDomain kandyDomain = new KandyDomain();
        kandyDomain.setApiKey(apiKey);
        kandyDomain.setApiSecret(apiSecret);
        KandyServiceLocator.getInstance().getSession().setDomain(kandyDomain);

        init();
    }

    private static void init() {

        // One dispatcher serves three sources: the event source, the fetch handler and the socket.
        // All events take the same path. ConnectionManager calls this handler on every socket
        // message, so initialize must run before the socket connects.
        EventDispatcher eventHandler = KandyServiceLocator.getInstance().getDispatcher();
        KandyServiceLocator.getInstance().getRegistry().getEventSource().register(eventHandler);
        KandyServiceLocator.getInstance().getRegistry().getFetchHandler().register(eventHandler);
        ConnectionManager.getInstance().setEventHandler(eventHandler);

        // ConnectionManager.buildServerURI sends this id as device_native_id.
        String id = SdkInfo.getInstance().getDeviceInfo().getNativeDeviceId();
        KandyServiceLocator.getInstance().getSession().getDevice().setNativeDeviceId(id);
    }

    /**
     * The Kandy SDK must be initialized first
     *
     * @return the current Application context
     */
    public static Context getApplicationContext() {
        return sContext;
    }

    /**
     * SDK Session - the access to the current SDK environment. It contains the current configurations, information
     * about the SDK domain, data about the current user and its device and so on.
     *
     * @return The {@link IKandySession} object.
     * @see IKandySession
     */
    public static IKandySession getSession() {
        return KandyServiceLocator.getInstance().getSession();
    }

    /**
     * @return The {@link IKandyProvisioning} object.
     * @see IKandyProvisioning
     */
    public static IKandyProvisioning getProvisioning() {
        return KandyServiceLocator.getInstance().getProvisioning();
    }

    /**
     * @return The {@link IKandyAccess} object.
     * @see IKandyAccess
     */
    public static IKandyAccess getAccess() {
        return KandyServiceLocator.getInstance().getAccess();
    }

    /**
     * Services - capabilities, messaging, call history and SMS.
     *
     * @return The {@link IKandyServices} object.
     * @see IKandyServices
     */
    public static IKandyServices getServices() {
        return KandyServiceLocator.getInstance().getServices();
    }

    /**
     * Gets the {@link IKandyGlobalSettings} object.
     *
     * @see IKandyGlobalSettings
     */
    public static IKandyGlobalSettings getGlobalSettings() {
        return KandyServiceLocator.getInstance().getGlobalSettings();
    }

    /**
     * Gets the Kandy framework version
     */
    public static String getVersion() {
        // Same literal as the client_sw_version query value and the start-up log line.
        return "1.6.02";
    }
}
