package com.ixroto.kandy.core.modules.location;

import com.ixroto.kandy.core.services.conference.api.ConferenceService;

/**
 * Base of the location module implementations.
 */
public abstract class LocationBaseService implements ConferenceService {
}
