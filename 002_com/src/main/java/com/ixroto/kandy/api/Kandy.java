package com.ixroto.kandy.api;

import android.content.Context;

import com.ixroto.kandy.data.persistence.ConnectionPolicy;
import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.utils.IKandyReport;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.call.spidr.SpidrCallCoreService;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.core.impl.KandyEventsHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;
import com.ixroto.kandy.websocket.WebSocketConnectionManager;

public class Kandy
{
    private static final String TAG  = "Kandy";
    /**
     * Created lazily by getInstance(). The static initialize() never touches this field, so
     * initialization does not depend on it.
     */
    private static Kandy        sInstance = null;

    private static Context      sContext;

    // Private Constructor
    private Kandy()
    {
        KandyLog.d(TAG, "initialize Kandy");
    }

    /**
     * Synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized Kandy getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new Kandy();
        }
        return sInstance;
    }

    /**
     * Initialize the SDK <br>
     * When the Kandy SDK is initialized, a KANDY_INITIALIZE report is sent<br>
     *
     * @param context
     *            - Application context<br>
     * @param apiKey
     *            - Application API Key<br>
     * @param apiSecret
     *            - Application API Secret<br>
     */
    public static void initialize(Context context, String apiKey, String apiSecret)
    {
        // Stored first so getApplicationContext() is set for everything below. It returns null
        // until initialize() has run.
        sContext = context.getApplicationContext();

        // Resets lifecycle state before the new domain is installed, so calling initialize again
        // starts clean.
        KandyCore.getInstance().resetSessionManager();

        String sdkVersion = KandyAccessSettings.getSdkVersion();
        KandyLog.d(TAG, "Kandy: ####################################");
        // This version text is fixed and must be kept in step with getVersion().
        KandyLog.d(TAG, "Kandy: #### SDK version: 1.8.49(572)    ##");
        KandyLog.d(TAG, "Kandy: #### SDK environment: " + Settings.environment.toString() + "  ##");
        KandyLog.d(TAG, "Kandy: #### Mobile SDK version: " + sdkVersion + " ##");
        KandyLog.d(TAG, "Kandy: ####################################");

        KandyLog.d(TAG, "initialize: ApiKey: " + apiKey);
        // The domain is installed before init(), because init() sends the KANDY_INITIALIZE report.
        KandyDomain domain = new KandyDomain();
        domain.setApiKey(apiKey);
        domain.setApiSecret(apiSecret);
        KandyCore.getInstance().getSessionManager().setDomain(domain);
        init();
    }

    // Performs low level initialization
    private static void init()
    {
        // Get KandyEventsHandler since it is used by other modules
        KandyEventsHandler handlerInstance = KandyCore.getInstance().getConnectionManager();
        // The same handler instance is shared by the push and the events modules, so events
        // from both reach one place.
        KandyCore.getInstance().getModules().getPushModule().setPushHandler(handlerInstance);
        KandyCore.getInstance().getModules().getEventsModule().startEventsSync(handlerInstance);

        // With power saver on, the websocket gets no event listener here.
        if (!KandyGlobalSettingsImpl.getInstance().isPowerSaverEnable())
            WebSocketConnectionManager.getInstance().setEventListener(handlerInstance);

        String nativeDeviceId = DeviceInfoHolder.getInstance().getDeviceInfo().getNativeDeviceId();
        KandyLog.d(TAG, "init:  nativeDeviceId: " + nativeDeviceId);

        // The connection policy is applied before the initialization report is sent.
        ConnectionPolicy.getInstance().apply();

        KandyLog.d(TAG, "init:  trying send report SDK_INIT");
        Report report = new Report(ReportType.REGISTRATION, ClientAction.KANDY_INITIALIZE);
        KandyCore.getInstance(); // make sure the core instance exists before reporting
        KandyServices.getEngine().addReport(report);

        // Init Spidr CallCoreService
        SpidrCallCoreService.getInstance();
    }

    /**
     * Returns null before initialize() has been called.
     */
    public static Context getApplicationContext()
    {
        return sContext;
    }

    /**
     * @return IKandySession session object
     */
    public static IKandySession getSession()
    {
        return KandyCore.getInstance().getSessionManager();
    }

    /**
     * @return IKandyProvisioning provisioning object
     */
    public static IKandyProvisioning getProvisioning()
    {
        return KandyCore.getInstance().getProvisioning();
    }

    /**
     * @return IKandyAccess access object
     */
    public static IKandyAccess getAccess()
    {
        return KandyCore.getInstance().getAccess();
    }

    public static IKandyServices getServices()
    {
        return KandyCore.getInstance().getServices();
    }

    /**
     * @return IKandyGlobalSettings global settings manager
     */
    public static IKandyGlobalSettings getGlobalSettings()
    {
        return KandyCore.getInstance().getGlobalSettings();
    }

    /**
     * Return the current kandy SDK version
     *
     * @return String
     */
    public static String getVersion()
    {
        // Must match the version shown in the initialize() log banner.
        return "1.8.49";
    }

    public static KandyLog getKandyLog()
    {
        return KandyCore.getInstance().getLogger();
    }

    /**
     * Report Handling which holds the client's implementation of logging report handled by KandyCore
     *
     * @return {@link IKandyReport} - A reference to the client's special reporter class
     * that implements the {@link IKandyReport} interface and implements reporting behavior.
     */
    public static IKandyReport getKandyReportHandler()
    {
        return KandyCore.getInstance().getReport();
    }

    /**
     * Set desired handler to which the reports should go.
     *
     * @param reporter - A reference to the client's Reporting class facility.
     */
    public static void setKandyReportHandler(IKandyReport reporter)
    {
        KandyCore.getInstance().setReport(reporter);
    }
}
