package com.ixroto.mobile.api.utilities;

import android.hardware.Camera;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.io.File;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * This class gives ability to setup Rest and Web Socket servers addresses.
 */
public class Configuration {
    
    /**
     * Created lazily by getInstance. All settings live in static Config fields, so every accessor
     * reads and writes process-wide state.
     */
    private static Configuration instance;
    
    /**
     * Private, so getInstance is the only way to obtain an instance. The DefaultLogUtility is
     * built on the first getInstance call and not kept here.
     */
    private Configuration() {
        // Instantiate the default log utility.
        new DefaultLogUtility();
    }

    public static Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }
    
    /**
     * this method use for set user name for a smart phone
     * @param userName <code>String</code> Contain user name.
     */
    public void setUsername(String userName) {
        Config.userName = userName;
    }

    /**
     * this method is getter for user name
     * 
     * @return <code>String</code> Contain user name.
     */
    public String getUsername() {
        return Config.userName;
    }

    /**
     * <p>
     * This method enables sets the password of your account for Authentication of user
     * </p>
     * 
     * @param password <code>String</code> Contain password.
     */
    public void setPassword(String password) {
        // Kept in a static Config field for the life of the process. getPassword returns it
        // unchanged.
        Config.password = password;
    }

    /**
     * this method is getter method for password of a user
     * 
     * @return <code>String</code> Contain password.
     */
    public String getPassword() {
        return Config.password;
    }

    /**
     * this method sets REST server ip address 
     * 
     * @param restServerIp <code>String</code> Contain rest server ip address
     */
    public void setRestServerIp(String restServerIp) {
        Config.restServerIp = restServerIp;
    }

    /**
     * this is getter method for rest server ip.
     * 
     * @return <code>String</code> Contain rest server ip address
     */
    public String getRestServerIp() {
        return Config.restServerIp;
    }

    /**
     * this method sets REST server port.
     * <p>
     * NOTE : if port is less than 0 , the port is set to 0
     * </p>
     * @param restServerPort <code>int</code> Contain rest server port
     */
    public void setRestServerPort(int restServerPort) {
        // Example: -1 becomes 0 and 8080 stays 8080. Values above 65535 pass through unchanged.
        Config.restServerPort = (restServerPort < 0) ? 0 : restServerPort;
    }

    /**
     * this method is getter method for rest server port.
     * 
     * @return int contain rest server port.
     */
    public int getRestServerPort() {
        return Config.restServerPort;
    }

    /**
     * this method sets Web Socket server ip address.
     * @param WebSocketServerIp <code>String</code> Contain Web Socket server ip address
     */
    public void setWebSocketServerIp(String WebSocketServerIp) {
        Config.webSocketServerIp = WebSocketServerIp;
    }

    /**
     * this method is getter method for Web Socket server.
     * Falls back to the rest server ip address when no Web Socket server ip address is set.
     * 
     * @return WebSocketServerIp <code>String</code> Contain Web Socket server ip address
     */
    public String getWebSocketServerIp() {
        // Only null triggers the fallback. An empty string is returned as is.
        return (Config.webSocketServerIp != null) ? Config.webSocketServerIp : Config.restServerIp;
    }

    /**
     * this method sets Web Socket server port.
     * <p>
     * NOTE : if port is less than 0 , the port is set to 0
     * </p>
     * @param WebSocketServerPort <code>int</code> Contain Web Socket server port
     */
    public void setWebSocketServerPort(int WebSocketServerPort) {
        // Clamped the same way as the REST port: negatives become 0.
        Config.webSocketServerPort = (WebSocketServerPort < 0) ? 0 : WebSocketServerPort;
    }

    /**
     * this method is getter method for web socket
     * 
     * @return int Contain Web Socket server port
     */
    public int getWebSocketServerPort() {
        return Config.webSocketServerPort;
    }

    /**
     * this method is denoted if user want to use secured web socket
     * @param securedWSProtocol <code> boolean</code> True if secured web socket must be used False else.     
     */
    public void setSecuredWSProtocol(boolean securedWSProtocol) {
        Config.securedWSProtocol = securedWSProtocol;

    }

    /**
     * this method is denoted certificate details of a user
     * @param storeType <code>String</code> Type of the key store.  
     * @param storePassword <code>String</code> Password to access the key store: this is used to open the key store.
     * @param keyStoreFile <code>File</code> Key store file.
     * @param keyPassword <code>String</code> Password to access the private key. 
     */
    public void setCertificateDetails(String storeType, String storePassword, File keyStoreFile, String keyPassword) {
        // Each call builds a new CertificateValues, so no field from an earlier call survives.
        // Null arguments are stored as given.
        Config.certificateValues = new Constants.CertificateValues();
        Config.certificateValues.STORE_TYPE = storeType;
        Config.certificateValues.STORE_PASSWORD = storePassword;
        Config.certificateValues.KEY_STORE_FILE = keyStoreFile;
        Config.certificateValues.KEY_PASSWORD = keyPassword;
    }

    /**
     * getter for secured web socket
     * @return boolean
     */
    public boolean getSecuredWSProtocol() {
        return Config.securedWSProtocol;
    }

    /**
     * this method is setter for user implemented logging. Using such interface user can forward logging to output of his
     * own choice
     * @param log
     */
    public void setLogger(LoggingInterface log) {
        Config.log = log;
    }

    /**
     * getter for LoggerInterface
     * @return LoggerInterface
     */
    public LoggingInterface getLogger() {
        return Config.log;
    }

    /**
     * this method target is denote the explicit usage of http protocol behaviour
     * 
     * @param requestHttpProtocol
     */
    public void setRequestHttpProtocol(boolean requestHttpProtocol) {
        Config.requestHttpProtocol = requestHttpProtocol;
    }

    /**
     * this method target is set list of ICE servers
     * @param ICEServers
     */
    public void setICEServers(ICEServers ICEServers) {
        // This setter never stores null; a null argument is replaced with a freshly constructed
        // ICEServers.
        if (ICEServers == null) {
            Config.ICEServers = new ICEServers();
        } else {
            Config.ICEServers = ICEServers;
        }
    }

    /**
     * @return <code> ICEServers</code> ICEServers list 
     */
    public ICEServers getICEServers() {
        return Config.ICEServers;
    }

    /**
     * @return <code>String</code> default ICE user name
     */
    public String getDefaultICEUsername() {
        return Config.defaultICEUsername;
    }

    /**
     * @return <code>String</code> default ICE password
     */
    public String getDefaultICEPassword() {
        return Config.defaultICEPassword;
    }

    /**
     * this method is request http protocol
     * @return the value set previously.
     */
    public boolean getRequestHttpProtocol() {
        return Config.requestHttpProtocol;
    }
    
    public void setDTLS(boolean dtls) {
        Config.DTLS = dtls;
    }
    
    public boolean isDTLS() {
        return Config.DTLS;
    }
    
    /**
     * Stored by reference, and null is accepted.
     */
    public void setVideoResolution(Camera.Size videoResolution) {
        Config.videoResolution = videoResolution;
    }
    
    public Camera.Size getVideoResolution() {
        return Config.videoResolution;
    }
    
    /**
     * Kept as a String without parsing or validation.
     */
    public void setFps(String fps) {
        Config.fps = fps;
    }
    
    public String getFps() {
        return Config.fps;
    }
    
    /**
     * This method will return subscription expire time.
     * @return subscription expire time
     */
    public int getSubscriptionExpireTime() {
        // Reads Config.subscriptionParameters, which this class has no setter for.
        return Config.subscriptionParameters.getExpireTime();
    }
    
    /**
     * Gets the notification type
     * see Constants.NotificationType
     * @return updated
     */
    public Constants.NotificationType getNotificationType() {
        return Config.notificationType;
    }
    
    /**
     * Sets the notification type
     * see Constants.NotificationType
     * @param notificationType to be updated
     */
    public void setNotificationType(Constants.NotificationType notificationType) {
        Config.notificationType = notificationType;
    }
    
    /**
     * 
     * @param cert server certificate
     */
    public void setServerCertificate(Certificate cert){
        Config.serverCertificate = cert;
    }
    
    /**
     * 
     * @return server certificate
     */
    public Certificate getServerCertificate(){
        return Config.serverCertificate;
    }
    
    /**
     * <p>
     * Enable and disable audit REST message and request on mobile SDK
     * </p>
     * 
     * @param isAudit <code>boolean</code> Enable audit (if true) or disable it (if false)
     */
    public void setAuditEnabled (boolean isAudit) {
        Config.isAudit = isAudit;
    }
    
    /**
     * <p>
     * Indicates is audit enabled.
     * </p>
     * 
     * @return <code> boolean</code>
     */
    public boolean isAuditEnabled() {
        return Config.isAudit;
    }
    
    /**
     * <p>
     * Sets the frequency of audit request on mobile SDK
     * </p>
     * 
     * @param frequence <code>int</code> Frequence of the audit request
     */
    public void setAuditFrequence (int frequence) {
        // Stored as given. Zero and negative values are not rejected here.
        Config.auditFrequence = frequence;
    }
    
    /**
     * <p>
     * Returns frequence of the audit request on mobile SDK.
     * </p>
     * 
     * @return <code>int</code> Frequence of the audit request
     */
    public int getAuditFrequence() {
        return Config.auditFrequence;
    }
    
    /**
     * <p>
     * This util method sets application orientation mode.
     * </p>
     * 
     * @param mode <code> OrientationMode</code> Portrait,landscape or auto rotate mode
     */
    public void setOrientationMode(OrientationMode mode) {
    	Config.orientationMode = mode;
    }
    
    /**
     * <p>
     * This util method returns application orientation mode.
     * </p>
     * 
     * @return <code> OrientationMode</code> Portrait,landscape or auto rotate mode
     */
    public OrientationMode getOrientationMode() {
    	return Config.orientationMode;
    }
    
    /**
     * Set preferred codec set.
     * @param preferredCodecSet
     */
    public void setPreferredCodecSet(CodecSet preferredCodecSet) {
    	// Stored by reference, so later setAudioCodecs or setVideoCodecs calls on the same
    	// CodecSet change the stored preference.
    	Config.preferredCodecSet = preferredCodecSet;
    }
    
    /**
     * Get preferred codec set.
     * @return preferred codec set.
     */
    public CodecSet getPreferredCodecSet() {
    	return Config.preferredCodecSet;
    }
    
    /**
     * Set the default camera mode
     * @param cameraMode the default camera mode.
     */
    public void setDefaultCameraMode(int cameraMode){
        Config.defaultCameraMode = cameraMode;
    }
    
    /**
     * Get the default camera mode
     * @return the current default camera mode.
     */
    public int getDefaultCameraMode(){
        return Config.defaultCameraMode;
    }

    /**
     * Stored as given with no range check.
     */
    public void setDtmfToneDuration(int durationInMillis) {
    	Config.dtmfToneDuration = durationInMillis;
    }

	public int getICECollectionTimeout() {
		return Config.ICECollectionTimeout;
	}

	/**
	 * No clamping, unlike setWebSocketIdleTimeout.
	 */
	public void setICECollectionTimeout(int iceCollectionTimeout) {
		Config.ICECollectionTimeout = iceCollectionTimeout;
	}

	/**
	 * Enables or disables RTCP multiplexing.
	 */
	public void setRTCPMuxEnabled(boolean enable) {
		Config.rtcpmuxEnabled = enable;
	}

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

	public void setSupportedCallFeatures(String[] supportedFeatures) {
		// The array is passed on to Config.supportedFeatures as is.
		Config.supportedFeatures.setSupportedFeatures(supportedFeatures);
	}

	public String[] getSupportedCallFeatures() {
		// Returns a new array on every call, with call features first and register features after,
		// without removing duplicates. Editing the result does not reach Config.
		List<String> temp = new ArrayList();
		temp.addAll(Config.supportedFeatures.getCallFeatures());
		temp.addAll(Config.supportedFeatures.getRegisterFeatures());
				
		return temp.toArray(new String[temp.size()]);
	}

	public void setIceOption(ICEOptions option) {
		Config.iceOption = option;
	}
	
	public String getIceOption(){
		return (Config.iceOption != null) ? Config.iceOption.toString() : null;
	}
	
	/**
	 * Read back through getOpusConfigurations. Both methods use the same Config field.
	 */
	public void setAudioCodecConfigurations(AudioCodecConfiguration audioCodecConfiguration) {
		Config.audioCodecConfiguration = audioCodecConfiguration;
	}
	
	public AudioCodecConfiguration getOpusConfigurations(){
		return Config.audioCodecConfiguration;
	}

	/**
	 * get web socket idle timeout
	 *
	 * @return web socket idle timeout
	 */
	public int getWebSocketIdleTimeout() {
		return Config.webSocketIdleTimeout;
	}

	/**
	 * set web socket idle timeout. Values that are not positive fall back to 30.
	 *
	 * @param webSocketIdleTimeout
	 */
	public void setWebSocketIdleTimeout(int webSocketIdleTimeout) {
		// Example: 0 or -5 becomes 30, and 45 stays 45.
		Config.webSocketIdleTimeout = (webSocketIdleTimeout > 0) ? webSocketIdleTimeout : 30;
	}
}
