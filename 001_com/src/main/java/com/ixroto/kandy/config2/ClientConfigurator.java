package com.ixroto.kandy.config2;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.spidr.log.SpidrLogger;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.List;

/**
 * This class holds the data the Client needs,
 * including the Kandy Configuration.
 *
 */
public class ClientConfigurator {

    /**
     * The notification type and the service list below are fixed for every instance; only the
     * expire time changes after construction.
     */
    private static final String TAG = ClientConfigurator.class.getSimpleName();

    private final static Constants.NotificationType notificationType =
            Constants.NotificationType.WebSocket;

    /**
     * Only the Call service is subscribed to.
     */
    private final static Constants.SubscribeServices[] subscribeServices = new Constants.SubscribeServices[] {
            Constants.SubscribeServices.Call
    };

    // SubscriptionParameters params
    private SubscriptionParametersInterface subscriptionParameters;

    // Kandy Configuration
    private Configuration configuration;

    // CallSettings
    private CallSettings callSettings;

    // Parameters that will be used to Configure our Kandy Server
    private ServerConfig configData;

    // Logger
    private LoggingInterface logger;

    // Constructor
    public ClientConfigurator(){
        // The constructor sets the orientation and logger once; reset() leaves them as they are.
        configuration = Configuration.getInstance();
        // Set the orientation mode.
        configuration.setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR);

        // Create logger.
        logger = new SpidrLogger();
        // Add logging interface to the configuration.
        configuration.setLogger(logger);

        // SubscriptionParameters
        subscriptionParameters = new SubscriptionParameters();
        // This is an option to configure the expire Time of the subscription
        subscriptionParameters.setExpireTime(3600); // 1 hour
        // Notification Type that will be part of the subscription parameters
        subscriptionParameters.setNotificationType(notificationType);
        // Services to subscribe to
        subscriptionParameters.setServices(subscribeServices);
    }

    /**
     * This method gets the subscription parameters needed for starting event subscription on table.
     *
     * @return The subscription parameters for managing the event subscription on table.
     */
    public SubscriptionParametersInterface getSubscriptionParameters() {
        // The same object is returned on every call, so changes made later by applyConfiguration
        // are visible to earlier callers.
        return subscriptionParameters;
    }


    /**
     * This method configures the client with the given server configuration.
     *
     * @param data content data to configure Kandy.jar
     */
    public void applyConfiguration(ServerConfig data){
        // Precondition: data must not be null, because its getters are called without a check.
        KandyLog.d(TAG, "setConfiguration: data: " + data);
        configData = data;

        // Only a positive value replaces the expire time; the default of -1 keeps the earlier
        // value (3600 from the constructor).
        int expireTime = data.getSignalingPort();
        if(expireTime > 0) {
            subscriptionParameters.setExpireTime(expireTime);
        }

        configuration.setKandyVersion(data.getKandyVersion());
        // Precondition: the session must already hold a user, or this call fails before any
        // server address is applied.
        configuration.setKandyToken(RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER));

        String restServerIp = data.getRestServerIp();
        configuration.setRestServerIp(restServerIp);
        int restServerPort = data.getRestServerPort();
        configuration.setRestServerPort(restServerPort);
        String webSocketServerIp = data.getWebSocketServerIp();
        configuration.setWebSocketServerIp(webSocketServerIp);
        int webSocketServerPort = data.getWebSocketServerPort();
        configuration.setWebSocketServerPort(webSocketServerPort);
        boolean securedWSProtocol = data.isSecuredWSProtocol();
        configuration.setSecuredWSProtocol(securedWSProtocol);
        String relayServerIp = data.getRelayServerIp();

        int iceAgentPort = data.getIceAgentPort();

        // Ice configuration params
        // Create ice serves list.
        ICEServers iceServers = new ICEServers();
        List<String> icesFromServer = data.getIceServerList();
        // A null or empty list still installs an empty ICEServers, which replaces any servers set
        // earlier.
        if(icesFromServer != null && !icesFromServer.isEmpty()) {
            for (String ice : icesFromServer) {
                iceServers.addICEServer(ice);
            }
        }

        // Set ICE servers to configuration.
        configuration.setICEServers(iceServers);

        String httpProtocol = data.getHttpProtocol();
        boolean requestProtocol = httpProtocol!=null&&httpProtocol.equalsIgnoreCase("https");

        // Set HTTP or HTTPS for server requests.
        configuration.setRequestHttpProtocol(!requestProtocol);

        // time interval for audit service
        boolean auditEnabled = data.isAuditEnabled();
        configuration.setAuditEnabled(auditEnabled);
        // With auditing off, the earlier audit frequency is left in place.
        if(auditEnabled) {
            configuration.setAuditFrequence(data.getAuditFrequence());
        }

        // Set DTLS to be ON if given data is true
        configuration.setDTLS(data.isDTLS());

        // Set preferred codec set.
        if(data.getPreferredCodecSet() != null){
            configuration.setPreferredCodecSet(data.getPreferredCodecSet());
        }

        // Set supported call features
        List<String> supportedCallFeatureList = data.getSupportedCallFeatures();
        if(supportedCallFeatureList != null && !supportedCallFeatureList.isEmpty()) {
            for (String feature: supportedCallFeatureList){
                // Only EARLY_MEDIA is passed on, matched as a substring, and other features are
                // ignored. With no match the earlier feature list is kept.
                if(feature.contains("EARLY_MEDIA")){
                    configuration.setSupportedCallFeatures(new String[] {
                            Constants.SupportedCallFeatures.EARLY_MEDIA.toString()
                    });
                }
            }
        }

        // Set ice collection timeout
        if(data.getIceCollectionTimeout() > 0)
            configuration.setICECollectionTimeout(data.getIceCollectionTimeout());

        // Null means the server did not send the flag, so the earlier setting is kept.
        if(data.getRtcpMuxEnabled() != null){
            configuration.setRTCPMuxEnabled(data.getRtcpMuxEnabled());
        }

    }

    /**
     * Get 'CallSettings'
     *
     * @return {@link com.ixroto.kandy.config2.CallSettings}
     */
    public CallSettings getCallSettings(){
        return callSettings;
    }

    /**
     * Set 'CallSettings'
     *
     * @param callSettings {@link com.ixroto.kandy.config2.CallSettings}
     */
    public void setCallSettings(CallSettings callSettings){
        this.callSettings = callSettings;
    }

    /**
     * This method gets the Kandy configuration. All Variables that needs to be set to the KandyService
     * <p>Name, Version, Domain, IceServers, Orientation Mode, Logger, Audit Service, etc</p>
     *
     * @return Configuration - the Kandy Configuration instance.
     */
    public Configuration getConfiguration(){
        return configuration;
    }

    /**
     * Clears the server-derived values and uses -1 for unset ports and audit frequency, matching
     * the ServerConfig defaults. Subscription parameters, call features, ICE timeout and RTCP mux
     * are not touched.
     */
    public void reset(){
        configuration.setUsername(null);
        configuration.setPassword(null);

        configuration.setKandyVersion(null);
        configuration.setKandyToken(null);

        configuration.setRestServerIp(null);
        configuration.setRestServerPort(-1);
        configuration.setWebSocketServerIp(null);
        configuration.setWebSocketServerPort(-1);
        configuration.setSecuredWSProtocol(false);

        ICEServers iceServers = new ICEServers();
        configuration.setICEServers(iceServers);

        configuration.setRequestHttpProtocol(false);

        configuration.setAuditEnabled(false);
        configuration.setAuditFrequence(-1);

        configuration.setDTLS(false);

        configuration.setPreferredCodecSet(new CodecSet());
    }

    /**
     * Reads the version from the ServiceProvider tied to the application context, not from this
     * configuration.
     */
    public String getVersion2() {
        return ServiceProvider.getInstance(Kandy.getApplicationContext()).getVersion();
    }
}
