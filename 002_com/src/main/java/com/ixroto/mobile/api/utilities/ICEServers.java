package com.ixroto.mobile.api.utilities;

import java.util.Collection;
import java.util.HashMap;

/**  ICEServers
 * This class represents the interface for the adding STUN or TURN server
 * information. STUN and TURN servers have authentication username and
 * password information linked with the STUN or TURN server URL. You can add
 * one or more STUN or TURN servers URL.
*/
public class ICEServers {

    /** IceServer HashMap that store all ICE server information provided by app */
	private HashMap<String, ICEServer> iceServerHashMap = new HashMap<String, ICEServer>();

	/**
    * Adds a STUN server with a given URL to the list of STUN servers. This method is
    * used for STUN servers.
    *
    * @param url The complete URL of the STUN server. Ensure that the endpoints are
    * reachable from the WebRTC service server. A sample URL will be 
    * stun:.stun.l.google.com:19302.
    */
	public void addICEServer(String url) throws IllegalArgumentException {
		// A STUN entry is stored with an empty username and password, which passes the null check
		// below.
		this.addICEServer(url, "", "");
	}

	/**
    * Adds a TURN server with a given URL, username, and password to the list of TURN
    * servers. This method is used for TURN servers.
    *  
    * The STUN server information can be added without any username and password
    * the TURN server information should have valid username and password
    * associated with a TURN server URL.
    *
    * @param url Complete URL of the TURN server. Ensure that the endpoints are
    * reachable from WebRTC service server. A sample URL will be 
    * turn:.turn.turnserver.com:8080.
    * @param user The valid username for the TURN server URL.
    * @param password The valid password for the TURN server URL.
    */
	public void addICEServer(String url, String user, String password) {
		// Invalid input is logged at ERROR and then dropped. No exception is thrown and nothing is
		// returned, so the caller cannot tell the server was not added.
		if (url == null || url.length() == 0) 
		{
			LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "URL value cannot be null or empty");
		} 
		else if (user == null || password == null) 
		{
			LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "Username and password cannot be null, use empty string instead");
		}
		else
		{
			ICEServer iceServer = new ICEServer(url, user, password);
			// Entries are keyed by URL, so adding the same URL again replaces the earlier
			// credentials. A HashMap does not keep insertion order.
			iceServerHashMap.put(url, iceServer);
		}
	}

	/**
	 *Returns a list of ICE server URLs currently added to the list of ICE servers.
	 */
	public Collection<ICEServer> getIceServers() {
		// Returns a live view of the map's values. Later additions show up in it, removing from it
		// removes the entry from the map, and the iteration order is unspecified.
		return iceServerHashMap.values();
	}

	/**
	 * ICEServer 
	 * A STUN/TURN server where the server URL must have valid TURN/STUN server
	 * endpoint for the client to pick up the candidate addresses. Optionally, it can have
	 * a username and password.
	 */
	public class ICEServer {

		/**
		 * This is a non-static inner class, so each instance needs an enclosing ICEServers. The
		 * protected constructor limits creation to this package and subclasses. These defaults are
		 * always overwritten by the constructor.
		 */
		private String URL = "";
		private String Username = "";
		private String Password = "";

		/**
		 * Constructs the ICEServer instance.
		 *
		 * @param url The TURN/STUN server URL.  Ensure that the endpoints are
		 * reachable from the network of the caller and callee.
		 *    
		 * @param userName The valid user name for the TURN server URL. For a STUN
		 * server, this username is an optional field. However, for a TURN server,
		 * this cannot be null. 
		 * @param password The valid password for the TURN server URL. For a STUN
		 * server, this password is an optional field. However, for a TURN server,
		 * this cannot be null.
		 */
		protected ICEServer(String url, String userName, String password) {
			this.URL = url;
			this.Username = userName;
			this.Password = password;

		}

		/** 
		 * Returns a valid user name for the TURN server URL. 
		 *
		 * @return The valid user name
		 */
		public String getUsername() {
			return Username;
		}

		/** 
		 * Returns the valid password for the TURN server URL. 
		 *
		 * @return The valid password 
		 */
		public String getPassword() {
			return Password;
		}

		/** 
		 * Returns a STUN/TURN server URL. 
		 *
		 * @return The STUN/TURN server URL
		 */
		public String getUrl() {
			return URL;
		}


	}
}
