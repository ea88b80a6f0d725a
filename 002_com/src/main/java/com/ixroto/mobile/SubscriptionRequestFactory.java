package com.ixroto.mobile;

import com.ixroto.mobile.impl.utilities.Config;

/**
 * Factory for creating subscription request to current user
 */
final class SubscriptionRequestFactory {

    /**
     * Create subscription request depending on Kandy is enabled or not
     *
     * @return The subscription request to Kandy or to the user subscription endpoint
     */
    public static SubscriptionRequestBase createSubscriptionRequest() {
        // A missing kandyVersion or the literal "none" selects the user endpoint; any other value
        // selects Kandy.
        if (Config.kandyVersion == null || Config.kandyVersion.equals("none")) {
            return new UserSubscriptionRequest();
        }
        else {
            return new KandySubscriptionRequest();
        }
    }
}
