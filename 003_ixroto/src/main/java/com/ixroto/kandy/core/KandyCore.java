/*
 * Acts as the lazily created, process-wide hub through which the library reaches its parts. The
 * single instance owns a ModuleLocator, a KandyServices facade and an EventStore, and keeps the
 * ChatSettings singleton. The provisioning, access and global-settings getters instead forward to
 * other singletons on every call. getModuleFor turns a ProviderType from KandyConfig into the
 * provider object that ModuleLocator then asks for a concrete service.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.ChatSettings;
import com.ixroto.kandy.core.model.EventStore;
import com.ixroto.kandy.core.modules.ModuleProvider;
import com.ixroto.kandy.core.settings.GlobalSettings;
import com.ixroto.kandy.impl.access.AccessService;
import com.ixroto.kandy.impl.provisioning.ProvisioningService;
import com.ixroto.kandy.provider.ProviderType;
import com.ixroto.kandy.provider.impl.ProviderImpl;
import com.ixroto.kandy.provider.route.RouteProviderImpl;
import com.ixroto.kandy.service.KandyServiceLocator;

public class KandyCore {

    private static final String TAG = KandyCore.class.getSimpleName();
    private static KandyCore instance = null;

    private ModuleLocator moduleLocator;
    private KandyServices services;
    private EventStore jsonModule;
    private ChatSettings settingsModule;

    /**
     * Private, so getInstance is the only way to build one. The ModuleLocator created here calls
     * getInstance only when its methods run, which is after instance has been assigned.
     */
    private KandyCore() {
        KandyLog.d(TAG, "initialize " + TAG);

        moduleLocator = new ModuleLocator();
        services = new KandyServices();
        jsonModule = new EventStore();
        settingsModule = ChatSettings.getInstance();
    }

    /**
     * Get the singleton instance.
     *
     * @return The singleton instance.
     */
    public static synchronized  KandyCore getInstance() {
        // Synchronized, so concurrent first calls cannot create two cores.
        if (instance == null) {
            instance = new KandyCore();
        }
        return instance;
    }

    /**
     * This method returns module locator instance
     * @return ModuleLocator
     */
    public ModuleLocator getModuleLocator(){
        return moduleLocator;
    }

    /**
     * This method returns services instance
     * @return KandyServices
     */
    public KandyServices getServices(){
        return services;
    }

    /**
     * This method returns provisioning service
     * @return IKandyProvisioning
     */
    public IKandyProvisioning getProvisioning(){
        // Not cached in a field; each call goes back to the provisioning singleton, as getAccess
        // and getGlobalSettings do for theirs.
        return ProvisioningService.getInstance();
    }

    /**
     * This method returns access service
     * @return IKandyAccess
     */
    public IKandyAccess getAccess(){
        return AccessService.getInstance();
    }

    /**
     * This method returns json module
     * @return EventStore
     */
    public EventStore getJsonModule(){
        return jsonModule;
    }

    public ChatSettings getSettingsModule(){
        return settingsModule;
    }


    /**
     * Any ProviderType is accepted, whatever the parameter name says. FRING throws
     * UnsupportedOperationException, any constant not listed falls to default and returns null,
     * and a null argument makes the enum switch throw NullPointerException. Callers chain a getter
     * straight onto the result.
     */
    public ModuleProvider getModuleFor(ProviderType routePlatformPrimary){
        switch (routePlatformPrimary){
            case FRING:
                throw new UnsupportedOperationException();
            case KANDY:
                return ProviderImpl.getInstance();
            case ROUTE:
                return RouteProviderImpl.getInstance();
            case SPIDER:
                return KandyServiceLocator.getInstance();
            default:
                return null;
        }
    }

    /**
     * This method returns global settings
     * @see GlobalSettings
     * @return IKandyGlobalSettings
     */
    public IKandyGlobalSettings getGlobalSettings() {
        return GlobalSettings.getInstance();
    }

}
