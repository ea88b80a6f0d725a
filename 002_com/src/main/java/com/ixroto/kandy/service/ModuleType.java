/*
 * Two int constants aliasing KandyProvider values; CONNECT and ROUTE are different ids, so each
 * selects its own module.
 */
package com.ixroto.kandy.service;

import com.ixroto.kandy.provider.KandyProvider;

/**
 * The modules the route access service joins: CONNECT logs in over the Kandy REST service, ROUTE
 * registers with the call server.
 */
public final class ModuleType {

    public static final int CONNECT = KandyProvider.KANDY;
    public static final int ROUTE = KandyProvider.SPIDR;

    private ModuleType() {
    }
}
