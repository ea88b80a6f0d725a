/*
 * Translates a registration state from the mobile service into a Kandy connection state; the state
 * is fixed at construction and read by toConnectionState.
 */
package com.ixroto.kandy.service.registration;

import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.mobile.api.utilities.Constants;

public class ConnectionStateMapper {
    private Constants.RegistrationStates state;

    public ConnectionStateMapper(Constants.RegistrationStates state) {
        // Rejecting null here means toConnectionState never switches on a null enum.
        if(state == null)
        {
            throw new IllegalArgumentException("the state can't be NULL");
        }
        this.state = state;
    }

    public KandyConnectionState toConnectionState(){
        switch (state) {
            case REGISTERED: {
                return KandyConnectionState.CONNECTED;
            }
            case DEREGISTERED: {
                return KandyConnectionState.DISCONNECTED;
            }
            case DEREGISTER_REQUEST_SENT: {
                return KandyConnectionState.DISCONNECTING;
            }
            case REGISTER_REQUEST_SENT: {
                return KandyConnectionState.CONNECTING;
            }
            // Only the four listed states have a counterpart; every other registration state
            // yields UNKNOWN rather than an error.
            default: {
                return KandyConnectionState.UNKNOWN;
            }
        }
    }
}
