/*
 * Abstract start, stop and running check for package-level services.
 */
package com.ixroto.mobile;

abstract class ServiceLifecycle {
	abstract void start();
	abstract void stop();
	
	abstract boolean isRunning();
}
