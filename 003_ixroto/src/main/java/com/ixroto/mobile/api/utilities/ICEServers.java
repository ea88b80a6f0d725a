package com.ixroto.mobile.api.utilities;

import java.util.Collection;
import java.util.HashMap;

public class ICEServers {

    /**
     * Keyed by URL, so adding a server with a URL already present replaces the earlier entry,
     * credentials included. HashMap keeps no insertion order.
     */
    private HashMap<String, ICEServer> iceServerHashMap = new HashMap<String, ICEServer>();

    public class ICEServer {

        private String URL = "";
        private String Username  = "";
        private String Password  = "";

        protected ICEServer (String url, String username, String password){
            this.URL = url;
            this.Username = username;
            this.Password = password;
        }

        public String getUrl() {
            return URL;
        }

        public String getUsername() {
            return Username;
        }

        public String getPassword() {
            return Password;
        }
    }

    /**
     * Adds an ICE Candidate server which is used for media relay.
     * Authorization is not required
     *
     * @param URL
     * 			value of ICE candidate in format like below: <i>stun:stun1.l.google.com:19302</i>
     */
    public void addICEServer (String URL) throws IllegalArgumentException {
        // Empty strings, not null, mark a server with no credentials; the three-argument overload
        // rejects null.
        addICEServer(URL, "", "");
    }

    /**
     * Adds an ICE Candidate server which is used for media relay.
     * Authorization is required.
     * A null or empty URL, or a null username or password, is logged and ignored.
     *
     * @param URL
     * 			value of ICE candidate in format like below: <i>stun:stun1.l.google.com:19302</i>
     * @param username
     * 			user name used for authorization request
     * @param password
     * 			password used for authorization request
     */
    public void addICEServer (String URL, String username, String password){
        if (URL == null || URL.length() == 0) {
            LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "URL value cannot be null or empty");
            return;
        }

        if (username == null || password == null) {
            LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "Username and password cannot be null, use empty string instead");
            return;
        }

        ICEServer iceServer = new ICEServer(URL, username, password);
        iceServerHashMap.put(URL, iceServer);
    }

    public Collection <ICEServer> getIceServers() {
        // Returns a live view of the map values, not a copy; servers added later show up in it.
        return iceServerHashMap.values();
    }
}
