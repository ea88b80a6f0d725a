package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.io.File;
import java.security.cert.Certificate;

/**
 * Every setter writes a static field on Config and every getter reads one back, so all settings
 * are process-wide and shared by every caller.
 */
public class Configuration {

	private static Configuration instance = null;
	
	/**
	 * This runs only when getInstance finds no instance yet, so the default logging utility is
	 * loaded at most once through this path.
	 */
	private Configuration() {
		
		// force to load the default logging utility
		new DefaultLogUtility(); 
	}
	
	/**
	 * The instance is created on the first call, and the same one is returned afterwards.
	 */
	public static Configuration getInstance() {
		if(instance == null) {
			instance = new Configuration();
		}
		return instance;
	}
	
	/** @brief 	This method set userName as an Application user/subscriber.
	 *  @param	userName, String. NON-null
	 */
	public void setUsername(String userName) {
		// The value is stored as given, and no null check is made here.
		Config.userName = userName;
	}
	
	/** @brief 	This method get userName, which is a String utilized as the Phone/User ID of the current Application user<br>
	 *  @return	String, current Application user user name, which is a String utilized as the Phone/User ID of the current Application user
	 */
	public String getUsername() {
		return Config.userName;
	}
	
	/** @brief 	This method set password as an Application user/subscriber.
	 *  @param	password, String. NON-null
	 */
	public void setPassword(String password) {
		Config.password = password;
	}
	
	/** @brief 	This method get password, which is a String utilized as the Phone password of an Application user<br>
	 *  @return	String, Application user passwordType String
	 */
	public String getPassword() {
		return Config.password;
	}	
	/** @brief 	This method set the host IP address / name that is supporting the Mobile REST service, and hence used by this framework.<br>
	 *  @param	restServerIp, String, which is the ip address or host name
	 *  
	 *  The other services IP addresses / names may be different and need to be explicitly set, as appropriate.
	 */
	public void setRestServerIp(String restServerIp) {
		Config.restServerIp = restServerIp;
	}

	/** @brief 	This method get restServerIp, that supports the Mobile REST service
	 *  @return	restServerIp String, that supports the Mobile REST service<br>
	 *  REST Server IP is the ip address or host name of the REST Server that supports the Mobile REST service
	 */
	public String getRestServerIp() {
		return Config.restServerIp;
	}

	/** @brief 	This method set the Port name that is supporting the Mobile REST service
	 *  @param	restServerPort, int, which is the TCP port of the server that supports the Mobile REST service
	 *  
	 * 
	 *  The other services IP addresses / names may be different and need to be explicitly set, as appropriate.
	 */
	public void setRestServerPort(int restServerPort) {
		Config.restServerPort = restServerPort;
	}

	/** @brief 	This method get restServerPort, that supports the Mobile REST service
	 *  @return	restServerPort int, that accepts the Mobile REST service, which is the TCP port of the REST Server IP that supports the Mobile REST service
	 */
	public int getRestServerPort() {
		return Config.restServerPort;
	}
	
	/**
	 * This method set the IP address/ host name for the WebSocket Server
	 * @param webSocketServerIp - WebSocket Server IP or host name
	 */
	public void setWebSocketServerIp(String webSocketServerIp) {
		Config.webSocketServerIp = webSocketServerIp;
	}
	
	/**
	 * This method returns the WebSocket Server IP address/host name,
	 * or the REST Server IP when none has been set
	 * @return Websocket Server IP or host name
	 */
	public String getWebSocketServerIp() {
		if(Config.webSocketServerIp != null) {
			return Config.webSocketServerIp;
		} else {
			// Until a WebSocket host is set, this getter follows any later change to the REST
			// server IP.
			return Config.restServerIp;
		}
	}
	
	/**
	 * This method is used to set WebSocket port
	 * @param webSocketServerPort - WebSocket server port
	 */
	public void setWebSocketServerPort(int webSocketServerPort) {
		Config.webSocketServerPort = webSocketServerPort;
	}
	
	/**
	 * This method returns WebSocket port to enable Websocket communication
	 * @return webSocketServerPort
	 */
	public int getWebSocketServerPort() {
		// Unlike the host, the port has no fallback to the REST server port and returns whatever
		// was last set.
		return Config.webSocketServerPort;
	}
	
	/**
	 * This method is used to enable secured WebSocket Protocol connection
	 * @param protocol - true to use the secured WebSocket protocol
	 */
	public void setSecuredWSProtocol(boolean protocol) {
		// This flag covers only the WebSocket connection; REST uses the separate
		// requestHttpProtocol setting.
		Config.securedWSProtocol = protocol;
	}
	
	/** @brief 	This method adds needed certificate information for trust manager
	 *  @param 	storeType, storePassword, keyStoreFile, KeyPassword
	 */	
	public void setCertificateDetails(String storeType, String storePassword,File keyStoreFile, String KeyPassword) {
		// A new object replaces the previous one, so values from an earlier call are never merged
		// in, and all four arguments are stored as given, null included.
		Config.certificateValues = new Constants.CertificateValues();
		Config.certificateValues.STORE_TYPE = storeType;
		Config.certificateValues.STORE_PASSWORD = storePassword;
		Config.certificateValues.KEY_STORE_FILE = keyStoreFile;
		Config.certificateValues.KEY_PASSWORD = KeyPassword;
	}
	
	/**
	 * This method returns the security flag to identify secured web scoket protocol connected status
	 * @return securedWSProtocol 
	 */
	public boolean getSecuredWSProtocol() {
		return Config.securedWSProtocol;
	}
	
	/** @brief 	This method is used to enable logging from the SDK at runtime
	 *  @param 	log - Interface object 
	 *  
	 *  Platform interface should be implemented and 
	 *  passed to this API to enable logging from the SDK at runtime
	 */	
	public void setLogger(LoggingInterface log) {
		Config.log = log;
	}
	
	/** @brief 	This method returns the logger used by the SDK<br>
	 *  @return LoggingInterface, the logger used by the SDK
	 */
	public LoggingInterface getLogger() {
		return Config.log;
	}

	
	/** @brief 	This method request HTTP Protocol or not for Mobile REST Services.<br>
	 *  @param	requestHttpProtocol boolean - 	if (true)  requestHttpProtocol, then use HTTP, rather than HTTPS for the Mobile REST Services<br>
	 * 											if (false) requestHttpProtocol, then use HTTPS, rather than HTTP for the Mobile REST Services
	 */
	public void setRequestHttpProtocol(boolean requestHttpProtocol) {
		Config.requestHttpProtocol = requestHttpProtocol;
	}	
	
	/**
	 * The object is stored by reference, so later changes to it by the caller show through
	 * getICEServers.
	 */
	public void setICEServers(ICEServers ICEServers) {
		Config.ICEServers = ICEServers;
	}
	
	public ICEServers getICEServers() {
		return Config.ICEServers;
	}

	/**
	 * No setter for this value exists in this class.
	 */
	public String getDefaultICEUsername() {
		return Config.defaultICEUsername;
	}
	
	public String getDefaultICEPassword() {
		return Config.defaultICEPassword;
	}
	
	/** @brief 	This method returns whether the Mobile REST Services are using using HTTP Protocol or not<br>
	 *  @return boolean - 	if (true)  requestHttpProtocol, if using HTTP, rather than HTTPS for the Mobile REST Services<br>
	 * 						if (false) requestHttpProtocol, if using HTTPS, rather than HTTP for the Mobile REST Services
	 */
	public boolean getRequestHttpProtocol() {
		return Config.requestHttpProtocol;
	}	

	/** @brief 	This method sets DTLS usage by the SDK
	 *  @param 	isDTLSActive - Should DTLS to be used or not
	 */	
	public void setDTLS(boolean isDTLSActive) {
		Config.DTLS = isDTLSActive;
	}
	
	/** @brief 	This method returns DTLS is used by the SDK or not
	 *  @return boolean flag, weather DTLS usage of SDK
	 */	
	public boolean isDTLS() {
		return Config.DTLS;
	}	
	
	/** @brief 	This method is for setting default Video Resolution to be used in the SDK                                        
	 *  @param 	videoResolution - video resolution to be used
	 */
	public void setVideoResolution(VideoResolution videoResolution) {
		Config.videoResoultion = videoResolution;
	}
	
	/** @brief 	This method is for getting video resolution to be used in the SDK
	 *  @return Configured video resolution
	 */
	public VideoResolution getVideoResolution() {
		return Config.videoResoultion;
	}
	
	/**
	 * The frame rate is kept as a String with no parsing or range check.
	 */
	public void setFps(String fps) {
		Config.fps = fps;
	}
	
	public String getFps() {
		return Config.fps;
	}
	
	 /** @brief 	This method returns the subscription expire time.
	  * */
	public int getSubscriptionExpireTime() {
		// This getter has no matching setter here and dereferences Config.subscriptionParameters,
		// so that field must be non-null when it is called.
		return Config.subscriptionParameters.getExpireTime();
	}	
	
	public Constants.NotificationType getNotificationType() {
		return Config.notificationType;
	}
	
	public void setNotificationType(Constants.NotificationType notificationType) {
		Config.notificationType = notificationType;
	}
	
	/**
	 * This method set Server Certificate that can be Trusted to establish SSL connection
	 * @param serverCertificate
	 */
	public void setServerCertificate(Certificate serverCertificate) {
		Config.serverCertificate = serverCertificate;
	}
	
	/**
	 * This method returns  Server Certificate that can be Trusted to establish SSL connection
	 * @return	Certificate
	 */
	public Certificate getServerCertificate() {
		return Config.serverCertificate;
	}
	
	/**
	 * This method enables or disables audit event receive in event service
	 * @param isEnabled
	 */
	public void setAuditEnabled(boolean isEnabled) {
		Config.isAudit = isEnabled;
	}
	
	/**
	 * This method returns the status of Audit event 
	 */
	public boolean isAuditEnabled() {
		return Config.isAudit;
	}
	
	/**
	 * This method sets audit frequency in seconds
	 * @param timeInSeconds
	 */
	public void setAuditFrequence(int timeInSeconds) {
		// The value is stored without a range check, so zero or negative values pass through
		// unchanged.
		Config.auditFrequence = timeInSeconds;
	}
	
	/**
	 * This method returns the audit frequency in seconds
	 */
	public int getAuditFrequence() {
		return Config.auditFrequence;
	}
	
	/**
	 * This method sets the orientation mode for the camera
	 * @param mode
	 */
	public void setOrientationMode(OrientationMode mode) {
		Config.orientationMode = mode;
	}
	
	/**
	 * This method gets the orientation mode for the camera
	 */
	public OrientationMode getOrientationMode() {
		return Config.orientationMode;
	}
	
	/**
	 * Sets codecs preferred for normal call
	 * @param codecSet
	 */
	public void setPreferredCodecSet(CodecSet codecSet) {
		// The CodecSet is kept by reference, so later setAudioCodecs or setVideoCodecs calls on it
		// change what getPreferredCodecSet returns.
		Config.preferredCodecSet = codecSet;
	}
	
	/**
	 * Gets the preferred codecs for normal call
	 */
	public CodecSet getPreferredCodecSet() {
		return Config.preferredCodecSet;
	}
	
	/**
	 * Sets the default camera mode.
	 * @param cameraMode
	 */
	public void setDefaultCameraMode(int cameraMode) {		
		// Any int is accepted; no range of modes is enforced here.
		Config.defaultCameraMode = cameraMode;
	}
	
	/**
	 * Gets the default camera mode
	 */
	public int getDefaultCameraMode() {
		return Config.defaultCameraMode;
	}
	
	/**
	 * sets DTMF tone duration for outgoing tones
	 * @param dtmfToneDuration
	 */
	public void setDtmfToneDuration(int dtmfToneDuration) {
		// The duration is stored as given, with no bounds check.
		Config.dtmfToneDuration = dtmfToneDuration;
	}
	
	public int getICECollectionTimeout() {
		return Config.ICECollectionTimeout;
	}
	
	public void setICECollectionTimeout(int ICECollectionTimeout) {
		// The timeout is stored as given, with no bounds check.
		Config.ICECollectionTimeout = ICECollectionTimeout;
	}
	
	/**
	 * get DTMF tone duration for outgoing tones
	 * @return dtmfToneDuration
	 */
	public int getDtmfToneDuration() {
		return Config.dtmfToneDuration;
	}
	
	public void setLogLevel(Constants.LogLevel logLevel) {
		Config.logLevel = logLevel;
	}
	
	public Constants.LogLevel getLogLevel() {
		return Config.logLevel;
	}
	
	public void setKandyVersion(String kandyVersion) {
		Config.kandyVersion = kandyVersion;
	}
	
	public String getKandyVersion() {
		return Config.kandyVersion;
	}
	
	public void setKandyToken(String kandyToken) {
		Config.kandyToken = kandyToken;
	}
	
	public String getKandyToken() {
		return Config.kandyToken;
	}
	
	public void setSupportedCallFeatures(String[] supportedCallFeatures) {
		// The array is kept by reference, not copied, so later edits by the caller are visible to
		// every reader.
		Config.supportedCallFeatures = supportedCallFeatures;
	}
	
	public String[] getSupportedCallFeatures() {
		return Config.supportedCallFeatures;
	}
	
	/**
	 * Enables or disables RTCP multiplexing.
	 * @param enable
	 */
	@Deprecated
	public void setRTCPMuxEnabled(boolean enable) {
		// Only the setter is deprecated; isRTCPMuxEnabled still reports the stored flag.
		Config.rtcpmuxEnabled = enable;
	}
	
	/**
	 * Returns whether RTCP multiplexing is enabled.
	 */
	public boolean isRTCPMuxEnabled() {
		return Config.rtcpmuxEnabled;
	}
}
