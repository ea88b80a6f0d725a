/*
 * Copies a server-supplied CallConfig into the SDK's Configuration and keeps the subscription
 * parameters used by KandyCore. The constructor fixes the orientation mode and logger and seeds
 * the subscription with a 3600 expire time and the Call service. setConfiguration then overwrites
 * server addresses, ports, token, ICE, codec, audit and call-feature settings from one CallConfig,
 * and reset clears most of them again. The access, backup and web socket fields are only stored
 * and returned here.
 */
package com.ixroto.kandy.analytics.settings;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.spidr.log.SpidrLogger;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.api.utilities.AudioCodecConfiguration;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class providing the user credentials, subscription parameters and access data for KandyCore
 */
public final class KandyAccessSettings {

	/** Kandy credentials for Kandy servers access. */
	private Configuration configuration;

	/** Subscription parameters. */
	private SubscriptionParameters subscriptionParameters;

	/** Access data - information for servers access. */
	private CallConfig accessData;
	
	/** Backup access data */
	private CallConfig backupAccessData;
	
	/** Web Socket Configuration Data - information for web socket server access. */
	private MediaConfig websocketConfiguration;
	
	/* SDK Logger Interface */
	private LoggingInterface logger;

	/**
	 * Only the Call service is subscribed; the constructor passes this shared array to every
	 * instance's subscription parameters.
	 */
	private final static Constants.SubscribeServices[] supportedServices = { Constants.SubscribeServices.Call };
	
	/**
	 * Constructs a new instance of KandyAccessSettings.
	 */
	public KandyAccessSettings() {
		// The object comes from Configuration.getInstance() rather than being built here, so the
		// settings below are written into whatever that call returns.
		configuration = Configuration.getInstance();
		configuration.setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR);
		
		logger = new SpidrLogger();
		configuration.setLogger(logger);
		
		subscriptionParameters = new SubscriptionParameters();
		// Default expiry, kept unless setConfiguration later receives a positive getEndPort value.
		subscriptionParameters.setExpireTime(3600);
		subscriptionParameters.setServices(supportedServices);
	}
	
	/**
	 * Get the subscription parameters object.
	 *
	 * @return The Kandy subscription parameters.
	 */
	public SubscriptionParameters getSubscriptionParameters() {
		return subscriptionParameters;
	}
	
	/**
	 * Sets the credentials for Kandy servers.
	 *
	 * @param callData the data
	 */
	public void setConfiguration(CallConfig callData) {
		KandyLog.d("KandyAccessSettings", "setConfiguration: data: " + callData);
		
		// Only a positive value replaces the expire time; zero or a negative value keeps the one
		// already set, 3600 by default.
		if (callData.getEndPort() > 0) {
			subscriptionParameters.setExpireTime(callData.getEndPort());
		}

		configuration.setKandyVersion(callData.getDisplayName());
        
        // The token and both device ids are read through chained calls on the current session, so
        // that session must already hold a user when this runs.
        String kandyToken = KandyCore.getInstance().getSessionManager().getUser().getAccessToken();
        String kandyDeviceId = Kandy.getSession().getKandyUser().getKandyDeviceId();
        String nativeId = Kandy.getSession().getKandyUser().getNativeDeviceId();
        
        // String.valueOf turns a null token into the text "null". With token abc, device id d1 and
        // native id n1 the result is abc&device_id=d1&device_native_id=n1.
        StringBuilder mKandyToken = new StringBuilder(String.valueOf(kandyToken));
        mKandyToken.append('&').append("device_id").append('=').append(kandyDeviceId);
        mKandyToken.append('&').append("device_native_id").append('=').append(nativeId);
        configuration.setKandyToken(mKandyToken.toString());
        
		// The REST and web socket hosts and ports come from the session id, max rate, token and
		// retry count getters of CallConfig respectively.
		String callControlServerUrl = callData.getSessionId(); 
		configuration.setRestServerIp(callControlServerUrl);

		int callControlServerPort = callData.getMaxRate(); 
		configuration.setRestServerPort(callControlServerPort);

		String webSocketServerUrl = callData.getToken(); 
		configuration.setWebSocketServerIp(webSocketServerUrl);

		int webSocketServerPort = callData.getRetryCount(); 
		configuration.setWebSocketServerPort(webSocketServerPort);

		// if the maxPayload is set
		if (callData.getMaxPayload() > 0) {
			// The idle timeout is changed only for a positive getMaxPayload; otherwise the earlier
			// value stays.
			configuration.setWebSocketIdleTimeout(callData.getMaxPayload());
		}
		
		configuration.setSecuredWSProtocol(callData.isEnabled());

		// ICE servers
		ICEServers iceServers = new ICEServers();
		// if the codecNames is set
		final List<String> codecNames = callData.getCodecNames();
    	// Each codec name string is added as one ICE server entry; a null or empty list leaves the
    	// new ICEServers empty.
    	if (codecNames != null && !codecNames.isEmpty()) {
			for (String data : codecNames) {
				iceServers.addICEServer(data);
			}
		}

		// Set the list at all times, even when no server is given.
		configuration.setICEServers(iceServers);
		
		// set ice options
		configuration.setIceOption(callData.getIceOptions());

		// set http or https
		final String serverUrl = callData.getServerUrl();
		// The comparison ignores case, so "HTTPS" also counts as secure; any other value, null
		// included, makes setRequestHttpProtocol receive true.
		boolean isSecure = (serverUrl != null && serverUrl.equalsIgnoreCase("https"));
		configuration.setRequestHttpProtocol(!isSecure);
		
		// set audit fields 
		boolean auditEnabled = callData.isAudioEnabled();
		configuration.setAuditEnabled(auditEnabled);
		// if audit enabled
		if (auditEnabled) {
			int maxCalls = callData.getMaxCalls();
			// The audit frequency is written only when audit is on, so turning audit off keeps the
			// previous frequency in the configuration.
			configuration.setAuditFrequence(maxCalls);
		}
		
		// set dtls
		boolean isDTLS = callData.isVideoEnabled();
		configuration.setDTLS(isDTLS);
		
		// set codec set
		if (callData.getCodecSet() != null) {
			// A null codec set leaves the preferred codec set as it was.
			configuration.setPreferredCodecSet(callData.getCodecSet());
		}
		
		// set supported features
		final List<String> iceServerNames = callData.getIceServers();
		// If the list is null or empty the supported call features are not touched at all. If it
		// has entries, only EARLY_MEDIA and RINGING_FEEDBACK are kept and other names are dropped,
		// so a list with no match sets an empty array.
		if (iceServerNames != null && !iceServerNames.isEmpty()) {
			ArrayList<String> callFeatures = new ArrayList<String>();
			for (String data : iceServerNames) {
				if (data.equals("EARLY_MEDIA")) {
					callFeatures.add(Constants.SupportedCallFeatures.EARLY_MEDIA.toString());
				} else if (data.equals("RINGING_FEEDBACK")) {
					callFeatures.add(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString());
				}
			}
			String[] callFeaturesArray = new String[callFeatures.size()];
			callFeaturesArray = callFeatures.toArray(callFeaturesArray);

			configuration.setSupportedCallFeatures(callFeaturesArray);
		}
		
		// set ICE Collection Timeout
		if (callData.getMaxSessions() > 0) {
			// Only a positive getMaxSessions value becomes the ICE collection timeout.
			int iceTimeoutMillis = callData.getMaxSessions();
			configuration.setICECollectionTimeout(iceTimeoutMillis);
		}

        JSONObject extraData = callData.getExtraConfig();
        if(extraData != null) {
            try {
                AudioCodecConfiguration mobileSDKPreferredConfig;

                // getString throws when codecSet is absent, so then the whole block is skipped and
                // no audio codec configuration is set. "MOBILESDK" picks the preferred set and any
                // other value the WebRTC default set.
                String codecSet = extraData.getString("codecSet");

                if(codecSet.equals("MOBILESDK")) {
                    mobileSDKPreferredConfig = new AudioCodecConfiguration(AudioCodecConfiguration.DefaultConfigurationType.MOBILESDK_PREFERRED_SET);
                } else  {
                    mobileSDKPreferredConfig = new AudioCodecConfiguration(AudioCodecConfiguration.DefaultConfigurationType.WEBRTC_DEFAULT_SET);
                }
                // Each Opus and ptime key is optional and overrides the base set only when
                // present; a present key with the wrong type throws and aborts the block before
                // setAudioCodecConfigurations.
                if(extraData.has("opusFec")) {
                    boolean fec = extraData.getBoolean("opusFec");
                    mobileSDKPreferredConfig.setOpusFec(fec);
                }
                if(extraData.has("opusDtx")) {
                    boolean dtx = extraData.getBoolean("opusDtx");
                    mobileSDKPreferredConfig.setOpusDtx(dtx);
                }
                if(extraData.has("ptime")) {
                    int ptime = extraData.getInt("ptime");
                    mobileSDKPreferredConfig.setPtime(ptime);
                }
                if(extraData.has("opusMaxAverageBitRate")) {
                    int opusMaxAverageBitRate = extraData.getInt("opusMaxAverageBitRate");
                    mobileSDKPreferredConfig.setOpusMaxAverageBitRate(opusMaxAverageBitRate);
                }
                if(extraData.has("opusMaxPlaybackRate")) {
                    int opusMaxPlaybackRate = extraData.getInt("opusMaxPlaybackRate");
                    mobileSDKPreferredConfig.setOpusMaxPlaybackRate(opusMaxPlaybackRate);
                }

                Configuration.getInstance().setAudioCodecConfigurations(mobileSDKPreferredConfig);
            } catch (JSONException e) {
                e.printStackTrace();
                KandyLog.w("KandyAccessSettings", "setConfiguration: " + e.getLocalizedMessage(), e);
            }
        }
	}
	
	/**
	 * accessData, backupAccessData and websocketConfiguration are plain holders that this class
	 * never reads itself.
	 */
	public CallConfig getAccessData() {
		return accessData;
	}
	
	public void setAccessData(CallConfig accessData) {
		this.accessData = accessData;
	}
	
	public CallConfig getBackupAccessData() {
		return backupAccessData;
	}
	
	public void setBackupAccessData(CallConfig backupAccessData) {
		this.backupAccessData = backupAccessData;
	}
	
	public MediaConfig getWebSocketConfiguration() {
		return websocketConfiguration;
	}
	
	public void setWebSocketConfiguration(MediaConfig mediaConfig) {
		this.websocketConfiguration = mediaConfig;
	}

	/**
	 * Gets the configuration object.
	 *
	 * @return the configuration object.
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Reset the settings.
	 */
	public void reset() {
		// The subscription parameters, ICE options, idle timeout, supported call features, ICE
		// collection timeout and audio codec configurations are not reset here.
		configuration.setUsername(null);
		configuration.setPassword(null);
		configuration.setKandyVersion(null);
		configuration.setKandyToken(null);
		
		configuration.setRestServerIp(null);
		// Ports are cleared to -1 and the audit frequency to -1, while hosts and the token become
		// null.
		configuration.setRestServerPort(-1);
		configuration.setWebSocketServerIp(null);
		configuration.setWebSocketServerPort(-1);
		configuration.setSecuredWSProtocol(false);
		// clear the ICE servers
		final ICEServers iceServers = new ICEServers();
		configuration.setICEServers(iceServers);
		
		configuration.setRequestHttpProtocol(false);
		configuration.setAuditEnabled(false);
		configuration.setAuditFrequence(-1);
		
		configuration.setDTLS(false);
		
		// Undo audio setting
		configuration.setPreferredCodecSet(new CodecSet());

	}
	
	/**
	 * Static, so the version can be read without an instance; it comes from the ServiceProvider
	 * obtained with the application context.
	 */
	public static String getSdkVersion() {
		ServiceProvider serviceProvider = ServiceProvider.getInstance(Kandy.getApplicationContext());
		return serviceProvider.getVersion();
	}
}
