/*
 * Abstract base with no members of its own; a concrete subclass must implement every
 * ProvisioningCallbacks request.
 */
package com.ixroto.kandy.provisioning;

import com.ixroto.kandy.provisioning.listeners.ProvisioningCallbacks;

public abstract class ProvisioningClient implements ProvisioningCallbacks {
}
