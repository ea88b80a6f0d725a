package com.ixroto.kandy.core;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.utils.IKandyReport;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.impl.KandyEventsHandler;
import com.ixroto.kandy.core.impl.KandySession;
import com.ixroto.kandy.services.ServiceRegistry;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.data.persistence.ConnectionPolicy;
import com.ixroto.kandy.data.persistence.Persistence;
import com.ixroto.kandy.access.KandyAccessFacade;
import com.ixroto.kandy.provisioning2.KandyProvisioningFacade;
import com.ixroto.kandy.provider.KandyProvider;
import com.ixroto.kandy.route.RouteProvider;
import com.ixroto.kandy.spidr.SpidrProvider;
import com.ixroto.kandy.util.analytics.KandyReport;

/**
 * Provide initialization of Kandy context
 */
public final class KandyCore {

    /**
     * Created lazily by getInstance; never reset once created.
     */
    private static KandyCore instance = null;

    private KandyModules modules;
    private KandyServices services;
    private KandySession sessionManager;
    private KandyEventsHandler connectionManager;
    private ConnectionPolicy persistence;
    private KandyLog logger;
    private IKandyReport report;

    /**
     * Modules, services, session, logger and report are new objects owned by this core, while the
     * connection manager and persistence come from their own shared singletons.
     */
    private KandyCore() {
        KandyLog.d("KandyCore", "initialize KandyCore");

        this.modules = new KandyModules();
        this.services = new KandyServices();
        this.sessionManager = new KandySession();
        this.connectionManager = KandyEventsHandler.getInstance();
        this.persistence = ConnectionPolicy.getInstance();
        this.logger = new KandyLog();
        this.report = new KandyReport();
        
    }

    /** Singleton getter method */
    public synchronized static KandyCore getInstance() {
        // The check and assignment run under the class lock, so concurrent first calls still
        // create only one core.
        if (instance == null) {
            instance = new KandyCore();
        }
        return instance;
    }

    /**
     * Get module by given provider
     *
     * @param module - specified kandy provider type.
     * @return corresponding ServiceRegistry
     */
    public static ServiceRegistry getModule(int module) {
        // Maps a provider constant to its registry. UNSUPPORTED throws
        // UnsupportedOperationException; any other unknown value returns null, so chained callers
        // such as KandyModules then fail with NullPointerException.
        if (module == KandyProvider.KANDY) {
            return KandyProvider.getInstance();
        } else if (module == KandyProvider.ROUTE) {
            return RouteProvider.getInstance();
        } else if (module == KandyProvider.SPIDR) {
            return SpidrProvider.getInstance();
        } else if (module == KandyProvider.UNSUPPORTED) {
            throw new UnsupportedOperationException();
        }
        return null;
    }
    
    /**
     * @return the global settings
     */
    public static IKandyGlobalSettings getGlobalSettings() {
    	return KandyGlobalSettingsImpl.getInstance();
    }

    /**
     * @return KandyModules value
     */
    public final KandyModules getModules() {
        return modules;
    }

    /**
     * @return KandyServices value
     */
    public final KandyServices getServices() {
        return services;
    }

    /**
     * @return KandyProvisioning value
     */
    public static IKandyProvisioning getProvisioning() {
        return KandyProvisioningFacade.getInstance();
    }

    /**
     * @return KandyAccess value
     */
    public static IKandyAccess getAccess() {
    	return KandyAccessFacade.getInstance();
    }

    /**
     * SessionManager getter
     *
     * @return manager of current user session
     */
    public final KandySession getSessionManager() {
        return sessionManager;
    }

    /**
     * ConnectionManager getter
     *
     * @return proxy manager of current user session
     */
    public final KandyEventsHandler getConnectionManager() {
        return connectionManager;
    }

    /**
     * Persistence getter
     *
     * @return Persistence value
     */
    public final Persistence getPersistence() {
        // The field is a ConnectionPolicy returned as Persistence, so ConnectionPolicy must stay
        // assignable to Persistence.
        return persistence;
    }

    /**
     * Logger getter
     *
     * @return Logger value
     */
    public final KandyLog getLogger() {
        return logger;
    }
    

    /**
     * Clear current session and create new one
     */
    public final void resetSessionManager() {
        // Replaces only the reference; anyone still holding the previous KandySession keeps using
        // it.
        sessionManager = new KandySession();
    }
    
    /**
     * Get report
     *
     * @return the analytics report value
     */
    public final IKandyReport getReport() {
    	return report;
    }
    
    /**
     * Set new report service
     * @param newReport the new report service
     */
    public final void setReport(IKandyReport newReport) {
    	// Any value is stored as is, including null, and getReport returns it unchanged.
    	this.report = newReport;
    }
}
