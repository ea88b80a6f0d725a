package com.ixroto.kandy.response.handler;

import com.ixroto.kandy.config.Settings;

/**
 * This is used for the purpose of constructing URL End points
 * by appending path segments to the base version.
 * Please make sure that when using methods of this class you use them in linear order.
 */
public final class UrlPathBuilder {

    /**
     * StringBuilder.append(Object) appends the string value, so these work like the literal
     * segments below.
     */
    private static final Object INVITE_SUFFIX = "/invite";
    private static final Object JOIN_SUFFIX = "/join";
    private static final Object LEAVE_SUFFIX = "/leave";
    private static final Object REJECT_SUFFIX = "/reject";

    /**
     * Only grows. build() does not reset it, and repeating a call repeats its segment.
     */
    private StringBuilder path = new StringBuilder();

    /**
     * Appends the base version of the current url request
     *
     * @return {@link UrlPathBuilder}
     */
    public UrlPathBuilder appendBase() {
        // Must come first. Every other segment starts with its own slash, so nothing is inserted
        // between parts. For example, appendBase().appendUsers().appendContacts() builds VERSION +
        // "/users/contacts".
        path.append(Settings.VERSION);
        return this;
    }

    /**
     * Appends the users tag
     *
     * @return {@link UrlPathBuilder}
     */
    public UrlPathBuilder appendUsers() {
        path.append("/users");
        return this;
    }

    public UrlPathBuilder appendCalls() {
        path.append("/calls");
        return this;
    }
    
    public UrlPathBuilder appendForward() {
        path.append("/forward");
        return this;
    }

    public UrlPathBuilder appendAddressBooks() {
        path.append("/addressbooks");
        return this;
    }

    public UrlPathBuilder appendPersonal() {
        path.append("/personal");
        return this;
    }

    public UrlPathBuilder appendMute() {
        path.append("/mute");
        return this;
    }

    public UrlPathBuilder appendDidUsersLists() {
        path.append("/diduserslists");
        return this;
    }

    public UrlPathBuilder appendMpv() {
        path.append("/mpv");
        return this;
    }

    public UrlPathBuilder appendConference() {
        path.append("/conference");
        return this;
    }

    public UrlPathBuilder appendInvite() {
        path.append(INVITE_SUFFIX);
        return this;
    }

    public UrlPathBuilder appendUnmute() {
        path.append("/unmute");
        return this;
    }


    public UrlPathBuilder appendJoin() {
        path.append(JOIN_SUFFIX);
        return this;
    }

    public UrlPathBuilder appendLeave() {
        path.append(LEAVE_SUFFIX);
        return this;
    }

    public UrlPathBuilder appendStatus() {
        path.append("/status");
        return this;
    }

    public UrlPathBuilder appendParticipant() { path.append("/participant");return this;}

    public UrlPathBuilder appendName() { path.append("/name");return this;}

    public UrlPathBuilder appendControl() { path.append("/control");return this;}

	public UrlPathBuilder appendReject() {
		path.append(REJECT_SUFFIX);
		return this;
	}

	public UrlPathBuilder appendContacts() {
		path.append("/contacts");
		return this;
	}

	public UrlPathBuilder appendBlocked() {
		path.append("/blocked");
		return this;
	}

	/**
	 * Returns the full path of the url being build
	 * 
	 * @return {@link String}
	 */
	public String build() {
        // Can be called any number of times and returns the same text until more segments are
        // appended.
        return path.toString();
    }

	public UrlPathBuilder appendGeneralReport() {
		path.append("/general_report");
		return this;
	}

	public UrlPathBuilder appendProfiles() {
		path.append("/profiles");
		return this;
	}

	public UrlPathBuilder appendUserProfiles() {
		path.append("/user_profiles");
		return this;
	}

	public UrlPathBuilder appendUserProfile() {
		path.append("/user_profile");
		return this;
	}
}
