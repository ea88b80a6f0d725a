/*
 * Translates one registration state from the mobile layer into a Kandy connection state. The state
 * is fixed at construction, and null is rejected there.
 */
package com.ixroto.kandy.registration;

import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.mobile.api.utilities.Constants;

public class ConnectionStateMapper {

    private Constants.RegistrationStates registrationState;

    public ConnectionStateMapper(Constants.RegistrationStates registrationState) {
        // Rejecting null here means toConnectionState never switches on null, which would throw
        // NullPointerException.
        if (registrationState == null) {
            throw new IllegalArgumentException("the state can't be NULL");
        }

        this.registrationState = registrationState;
    }

    public KandyConnectionState toConnectionState() {
        KandyConnectionState state;

        switch (registrationState) {
            case REGISTERED:
                state = KandyConnectionState.CONNECTED;
                break;
            case DEREGISTERED:
                state = KandyConnectionState.DISCONNECTED;
                break;
            case DEREGISTER_REQUEST_SENT:
                state = KandyConnectionState.DISCONNECTING;
                break;
            case REGISTER_REQUEST_SENT:
                state = KandyConnectionState.CONNECTING;
                break;
            // Any state not listed above is reported as DISCONNECTED.
            default:
                state = KandyConnectionState.DISCONNECTED;
                break;

        }
        return state;
    }

}
