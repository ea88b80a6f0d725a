/*
 * Registration states reported to the application listener; REGISTERING is tracked only
 * internally.
 */
package com.ixroto.mobile;

public enum RegistrationStates {
	
	UNREGISTERED,
	REGISTERED;  
    
}
