package com.ixroto.kandy.eventhandling;

import com.ixroto.kandy.api.services.common.IKandyDomain;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;

import org.json.JSONObject;

/**
 * Kandy implementation of
 * an IKandySession which stores Kandy user and domain information.
 *
 */
public class KandySessionStore implements IKandySession {

	private static final String TAG = KandySessionStore.class.getSimpleName();

	/**
	 * User and domain start as empty objects, not null. Their setters accept null, which would
	 * then pass through getKandyUser and getKandyDomain.
	 */
	private KandyUser user = new KandyUser();
	private KandyDomain domain = new KandyDomain();

	private long utcTimestampCorrection;
	private JSONObject serverConfiguration;

	/**
	 * Returns the information about user
	 * @return user information
	 */
	public KandyUser getUser() {
		return user;
	}

	public void setUser(KandyUser user) {
		this.user = user;
	}

	/**
	 * Returns the information about domain to which the user belongs
	 * @return domain information
	 */
	public KandyDomain getDomain() {
		return domain;
	}

	public void setDomain(KandyDomain domain) {
		this.domain = domain;
	}

	public long getUTCTimestampCorrection() {
		return utcTimestampCorrection;
	}

	/**
	 * Saves the time diff between our time and the server time
	 * @param utcTimestampFromServer
	 */
	public void setUTCTimestampCorrection(long utcTimestampFromServer) {
		// Local time minus server time, taken when this is called. For example, local 1,000,500
		// and server 1,000,000 give 500, so server time is roughly local time minus the
		// correction.
		this.utcTimestampCorrection = System.currentTimeMillis() - utcTimestampFromServer;
	}

	public JSONObject getServerConfiguration() {
		return serverConfiguration;
	}

	public void setServerConfiguration(JSONObject serverConfiguration) {
		this.serverConfiguration = serverConfiguration;
	}


	@Override
	public IKandyDomain getKandyDomain() {
		return getDomain();
	}

	@Override
	public IKandyUser getKandyUser() {
		return getUser();
	}
}
