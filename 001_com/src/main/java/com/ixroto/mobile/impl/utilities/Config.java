package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.VideoResolution;

import java.security.cert.Certificate;

/**
 * Process-wide settings held in mutable static fields. Every reader sees whatever value was last
 * assigned.
 */
public class Config {

	private static final String TAG = "Config";

	// Kandy-Mobile SDK version
	public static final String MOBILE_SDK_VERSION = "4.0.0.1b";

	public static SubscriptionParametersInterface subscriptionParameters = new SubscriptionParameters();

	// Variables used for plain text registration
	public static Constants.LoginType loginType = Constants.LoginType.NORMAL;
	public static String userName;
	public static String password;
	public static String restServerIp;
	public static int restServerPort;
	
	// Variables used for push notification
	public static String webSocketServerIp;
	public static int webSocketServerPort;
	public static boolean securedWSProtocol;
	public static String notificationChannel;
	public static String notificationChannelID;
	/**
	 * RequestAdapter sends a literal 30 as pollingTimer instead of this constant, so the two must
	 * be kept equal by hand.
	 */
	public static final int longPollingTime = 30;
	public static Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;
	
	// Use http instead of https for REST requests
	public static boolean requestHttpProtocol = false;

	public static Constants.CertificateValues certificateValues;
	public static Certificate serverCertificate;
	
	// Log configuration
	public static LoggingInterface log;
	public static Constants.LogLevel logLevel = Constants.LogLevel.TRACE;

	// ICE parameters
	public static ICEServers ICEServers;
	public static String defaultICEUsername;
	public static String defaultICEPassword;
	
	// Default values
	public static VideoResolution videoResoultion;
	public static String fps;
	public static boolean DTLS;
	public static CodecSet preferredCodecSet = new CodecSet();
	public static int dtmfToneDuration = 600;
	public static OrientationMode orientationMode;
	public static int ICECollectionTimeout = 0;
	public static int defaultCameraMode = 1;

	// General  parameters
	public static String nativeLibraryHash = "c3cb6047d7fdc1042bc915e7e1859491";
	public static boolean isAudit = false;
	public static int auditFrequence = 60;
	public static String[] supportedCallFeatures;
	public static String kandyVersion = "none";
	public static String kandyToken;
	
	public static boolean rtcpmuxEnabled = true;
	
	/**
	 * Returns null when notificationType is neither WebSocket nor LongPolling.
	 */
	public static String getNotificationUrl() {
		
		String notificationUrl = null;
		
		if (notificationType.equals(Constants.NotificationType.WebSocket)) {
						
			String protocol = "ws://";
			if (Config.securedWSProtocol){
				protocol = "wss://";
				LogManager.log(Constants.LogLevel.TRACE, TAG, "wss selected");
			}
			
			// Missing websocket host falls back to the REST host, missing port to the REST port + 1
			if(null == webSocketServerIp && 0 == webSocketServerPort){				
				// Example: with restServerPort 443 and no websocket host or port, the URL is
				// protocol + restServerIp + ":444" + notificationChannel.
				notificationUrl = protocol + restServerIp+":"+(restServerPort+1) + notificationChannel;
			}
			else if(null == webSocketServerIp){				
				notificationUrl = protocol + restServerIp+":"+webSocketServerPort + notificationChannel;				
			}		
			else if(0 == webSocketServerPort){				
				notificationUrl = protocol + webSocketServerIp+":"+(restServerPort + 1) + notificationChannel;
			}
			else{				
				notificationUrl = protocol + webSocketServerIp+":"+webSocketServerPort + notificationChannel;
			}
			
		} else if(notificationType.equals(Constants.NotificationType.LongPolling)) {		
			// Long polling uses the same scheme as REST requests, as given by requestHttpProtocol.
			// notificationChannel is appended straight after host:port, so it must carry its own
			// leading "/".
			notificationUrl = getUrlPrefix() + getBaseUrl() + notificationChannel;					
		} else {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unkonown notification type");
		}

		return notificationUrl;
	}

	/**
	 * Returns host:port with no scheme. Callers prepend getUrlPrefix() or a scheme of their own.
	 */
	public static String getBaseUrl(){
		return restServerIp + ":" + restServerPort;
	}
	
	public static String getUrlPrefix() {		
		if (requestHttpProtocol) {
			return "http://";	
		}
		return "https://";
	}
	
	/**
	 * Method that checks if we should request for turn credentials in addition of url
	 * @return
	 */
	public static boolean requestTurnCredential () {
		
		// True only when some turn: or turns: server has both username and password empty, meaning
		// credentials must come from the subscription response. A null ICEServers gives false.
		if (null != ICEServers) {
			
			for (com.ixroto.mobile.api.utilities.ICEServers.ICEServer iceServer : ICEServers.getIceServers()) {
				// Verify if url is a turn server
				if ( (iceServer.getUrl().startsWith("turn:") || iceServer.getUrl().startsWith("turns:")) &&
						iceServer.getUsername().equals("") && iceServer.getPassword().equals("")) {
					return true;
				}
			}
		}
		
		return false;
		
	}
	
}
