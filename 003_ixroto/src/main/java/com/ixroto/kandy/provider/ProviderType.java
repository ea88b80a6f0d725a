package com.ixroto.kandy.provider;

/**
 * Constant names are used as they stand; renaming one changes its name() and valueOf() string.
 */
public enum ProviderType {
	UNKNOW,
	SPIDER,
	FRING,
	KANDY,
	ROUTE
}
