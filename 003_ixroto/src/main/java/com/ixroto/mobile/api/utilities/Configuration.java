package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.io.File;
import java.security.cert.Certificate;

/**
 * Configuration for the SDK.
 */
public class Configuration {

	private static Configuration instance = null;

	/**
	 * Creates a DefaultLogUtility only for what its constructor does; the reference is not kept.
	 */
	private Configuration() {
		new DefaultLogUtility();
	}

	/**
	 * Builds the single instance on the first call. LogManager calls this on every log, so the
	 * first log message also creates it.
	 */
	public static Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}

	/**
	 * Set username for the client who want to login.
	 * 
	 * @param username
	 */
	public void setUsername(String username) {
		// Every accessor in this class reads or writes a static field of Config, so all callers
		// share one set of values and the instance holds no data of its own.
		Config.userName = username;
	}

	/**
	 * Get username of the client.
	 * 
	 * @return username
	 */
	public String getUsername() {
		return Config.userName;
	}
	
	
	/**
	 * Set password for the client who want to login.
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		Config.password = password;
	}

	/**
	 * Get password of the client.
	 * 
	 * @return the password
	 */
	public String getPassword() {
		return Config.password;
	}

	/**
	 * Set REST Server IP address.
	 * 
	 * @param restserverip
	 */
	public void setRestServerIp(String restserverip) {
		Config.restServerIp = restserverip;
	}

	/**
	 * Get REST Server IP address.
	 * 
	 * @return REST Server IP address
	 */
	public String getRestServerIp() {
		return Config.restServerIp;
	}
	
	/**
	 * Set REST Server Port.
	 * 
	 * @param restServerPort
	 */
	public void setRestServerPort(int restServerPort) {
		// No range check is made; any int is stored as the port.
		Config.restServerPort = restServerPort;
	}

	/**
	 * Get REST Server Port.
	 * 
	 * @return Rest Server Port
	 */
	public int getRestServerPort() {
		return Config.restServerPort;
	}

	/**
	 * Set WebSocket Server IP address.
	 * 
	 * @param webSocketServerIp
	 */
	public void setWebSocketServerIp(String webSocketServerIp) {
		Config.webSocketServerIp = webSocketServerIp;
	}

	/**
	 * Get WebSocket Server IP address, falling back to the REST Server IP address when not set.
	 * 
	 * @return WebSocket Server IP address
	 */
	public String getWebSocketServerIp() {
		return (Config.webSocketServerIp != null) ? Config.webSocketServerIp
				: Config.restServerIp;
	}

	/**
	 * Set WebSocket Server Port.
	 * 
	 * @param webSocketServerPort
	 */
	public void setWebSocketServerPort(int webSocketServerPort) {
		// Unlike the IP, the WebSocket port has no fallback to the REST port.
		Config.webSocketServerPort = webSocketServerPort;
	}

	/**
	 * Get WebSocket Server Port.
	 * 
	 * @return WebSocket Server Port
	 */
	public int getWebSocketServerPort() {
		return Config.webSocketServerPort;
	}

	public void setSecuredWSProtocol(boolean protocol) {
		Config.securedWSProtocol = protocol;
	}

	/**
	 * Replaces the whole CertificateValues object on each call, so all four values must be passed
	 * together; values from an earlier call are not merged in.
	 */
	public void setCertificateDetails(String storeType, String storePass, File keyStoreFile, String keyPass){
		Config.certificateValues = new Constants.CertificateValues();
		Config.certificateValues.STORE_TYPE = storeType;
		Config.certificateValues.STORE_PASSWORD = storePass;
		Config.certificateValues.KEY_STORE_FILE = keyStoreFile;
		Config.certificateValues.KEY_PASSWORD = keyPass;
	}

	public boolean getSecuredWSProtocol() {
		return Config.securedWSProtocol;
	}

	/**
	 * Allows setting of LoggingInterface class for logging purpose.
	 * 
	 * @param logger
	 */
	public void setLogger(LoggingInterface logger) {
		Config.log = logger;
	}
	
	/**
	 * Returns the LoggingInterface class for logging purpose.
	 * 
	 * @return LoggingInterface
	 */
	public LoggingInterface getLogger() {
		return Config.log;
	}
	
	/**
	 * Enables the user to choose between http and https protocol for REST requests.
	 *  
	 * @param requestProtocolHttp 
	 * 						true = can use http protocol. false = can only use https
	 * 						protocol.
	 */
	public void setRequestHttpProtocol(boolean requestProtocolHttp) {
		Config.requestHttpProtocol = requestProtocolHttp;
	}

	/**
	 * Sets extra ICE candidates servers to be used as media relays if needed
	 *
	 * @param iceServers
	 * 						Collection of ICE candidates
	 */
	public void setICEServers(ICEServers iceServers) {
		// Stores the given ICEServers object itself, so servers added to it later are still seen
		// through getICEServers.
		Config.ICEServers = iceServers;
	}

	public ICEServers getICEServers() {
		return Config.ICEServers;
	}
	
	/**
	 * The default ICE credentials have no setter here; they come only from Config.
	 */
	public String getDefaultICEUsername() {
		return Config.defaultICEUsername;
	}

	public String getDefaultICEPassword() {
		return Config.defaultICEPassword;
	}

	/**
	 * Returns the protocol for REST requests will be http or https.
	 *  
	 * @return 
	 * 						true = http protocol is requested. false = https
	 * 						protocol is requested.
	 */
	public boolean getRequestHttpProtocol() {
		return Config.requestHttpProtocol;
	}

	/**
	 * enables/disable DTLS.
	 * 
	 * @param isDTLSActive
	 */
	public void setDTLS (boolean isDTLSActive) {
		Config.DTLS = isDTLSActive;
	}
	
	/**
	 * Get if DTLS is enabled.
	 * @return is DTLS enabled
	 */
	public boolean isDTLS () {
		return Config.DTLS;
	}

	public void setVideoResolution(VideoResolution videoResolution) {
		Config.videoResoultion = videoResolution;
	}

	public VideoResolution getVideoResolution() {
		return Config.videoResoultion;
	}

	/**
	 * The frame rate is kept as a string, not a number.
	 */
	public void setFps(String fps) {
		Config.fps = fps;
	}

	public String getFps() {
		return Config.fps;
	}
	
	/**
	 * Reads through Config.subscriptionParameters, so that object must already be set; this class
	 * has no setter for it.
	 */
	public int getSubscriptionExpireTime() {
		return Config.subscriptionParameters.getExpireTime();
	}
	
	public Constants.NotificationType getNotificationType() {
		return Config.notificationType;
	}

	/**
	 * Sets the configured notification type; SubscriptionParametersInterface carries its own
	 * notification type per subscription.
	 */
	public void setNotificationType(Constants.NotificationType notificationType) {
		Config.notificationType = notificationType;
	}

	/**
	 * Set server certificate
	 *
	 * @param serverCertificate
	 */
	public void setServerCertificate(Certificate serverCertificate) {
		Config.serverCertificate = serverCertificate;
	}

	/**
	 * Gets server certificate set by user
	 *
	 * @return serverCertificate instance
	 */
	public Certificate getServerCertificate(){
		return Config.serverCertificate;
	}

	/**
	 * Sets if Audit is enabled
	 *
	 * @param isEnabled
	 */
	public void setAuditEnabled(boolean isEnabled) {
		Config.isAudit = isEnabled;
	}

	/**
	 * Gets if Audit is enabled
	 *
	 * @return if Audit is enabled
	 */
	public boolean isAuditEnabled() {
		return Config.isAudit;
	}

	/**
	 * Set the Audit Frequence in Seconds for any Audit Operation
	 *
	 * @param timeInSeconds
	 */
	public void setAuditFrequence(int timeInSeconds) {
		// The value is in seconds; it is not checked for zero or negative values.
		Config.auditFrequence = timeInSeconds;
	}

	/**
	 * Get the Audit Frequence in Seconds
	 *
	 * @return the Audit Frequence in Seconds for any Audit Operation
	 */
	public int getAuditFrequence() {
		return Config.auditFrequence;
	}

	/**
	 * This method is used to set the OrientationMode
	 *
	 * A cameraOrientationMode is maintained to understand the transformation bits that has to be applied to the local video
	 * If CAMERA_ORIENTATION_USES_DEVICE is set, the device orientation is used as reference to send the encoded frame. In this case
	 * the remote video output orientation will vary according to local device orientation.
	 *
	 * If OrientationMode is set to CAMERA_ORIENTATION_USES_STATUS_BAR, the upright orientation is used as reference to send encoded frame. In this case,
	 * the status bar position is used to identify the correct upright side and rotation of encoded frame taking
	 * that as reference, so the remote party video output will not change when the device is rotated.
	 *
	 * @param mode
	 * 				OrientationMode - CAMERA_ORIENTATION_USES_DEVICE,
	 * 								  CAMERA_ORIENTATION_USES_STATUS_BAR,
	 * 								  CAMERA_ORIENTATION_USES_NONE
	 */
	public void setOrientationMode(OrientationMode mode) {
		Config.orientationMode = mode;
	}

	/**
	 * This method is used to get the current OrientationMode
	 * A cameraOrientationMode is maintained to understand the transformation bits that has to be applied to the local video
	 *
	 * @return OrientationMode mode
	 */
	public OrientationMode getOrientationMode() {
		return Config.orientationMode;
	}

	/**
	 * Sets preferred CodecSet to be used in SDP of media session
	 *
	 * @param ps
	 */
	public void setPreferredCodecSet(CodecSet ps) {
		Config.preferredCodecSet = ps;
	}

	/**
	 * Gets preferred codec set of media session
	 *
	 * @return
	 */
	public CodecSet getPreferredCodecSet() {
		return Config.preferredCodecSet;
	}

	/**
	 * Sets default camera mode to be used in video call
	 *
	 * @param mode
	 */
	public void setDefaultCameraMode(int mode){
		// Any int is stored; no range of valid camera modes is enforced here.
		Config.defaultCameraMode = mode;
	}

	/**
	 * Gets default camera mode to be used in video call
	 *
	 * @return default camera mode
	 */
	public int getDefaultCameraMode(){
		return Config.defaultCameraMode;
	}

	/**
	 * Sets duration in milliseconds for DTMF tone to be played
	 *
	 * @param duration
	 */
	public void setDtmfToneDuration(int duration){
		// The value is in milliseconds and is stored without a range check.
		Config.dtmfToneDuration = duration;
	}

	/**
	 * Gets duration in milliseconds for DTMF tone to be played
	 *
	 * @return duration
	 */
	public int getDtmfToneDuration(){
		return Config.dtmfToneDuration;
	}


	/**
	 * Used to set the minimum logLevel that should be reported
	 *
	 * @param logLevel
	 */
	public void setLogLevel (Constants.LogLevel logLevel) {
		// Besides setting the minimum level, TRACE makes the four-argument LogManager.log prefix
		// each message with the thread name.
		Config.logLevel = logLevel;
	}

	/**
	 * Get the minimum logLevel that should be reported
	 * @return LogLevel
	 */
	public Constants.LogLevel getLogLevel() {
		return Config.logLevel;
	}


	/**
	 * Get the Kandy Version
	 * 
	 * @return kandyVersion
	 */
	public String getKandyVersion() {
		return Config.kandyVersion;
	}

	/**
	 * Set the Kandy Version
	 * 
	 * @param kandyVersion
	 */
	public void setKandyVersion(String kandyVersion) {
		Config.kandyVersion = kandyVersion;
	}

	/**
	 * Set the Kandy Token
	 * 
	 * @param kandyToken
	 */
	public void setKandyToken(String kandyToken) {
		// The token is stored and returned exactly as given, including null.
		Config.kandyToken = kandyToken;
	}

	/**
	 * Get the Kandy Token
	 * 
	 * @return kandyToken
	 */
	public String getKandyToken() {
		return Config.kandyToken;
	}
}
