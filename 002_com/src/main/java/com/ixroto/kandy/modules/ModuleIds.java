/*
 * Constant ids that route call operations to modules, taken from KandyProvider. SECONDARY_MODULE
 * and GSM_MODULE share the KANDY value, so code comparing ids cannot tell those two apart.
 */
package com.ixroto.kandy.modules;

import com.ixroto.kandy.provider.KandyProvider;

/**
 * The modules RouteCallCoreService routes call operations to: the main module places and
 * answers calls (SPiDR), the secondary module serves the REST call requests (Kandy).
 */
public final class ModuleIds {

    public static final int MAIN_MODULE = KandyProvider.SPIDR;
    public static final int SECONDARY_MODULE = KandyProvider.KANDY;
    public static final int GSM_MODULE = KandyProvider.KANDY;

    private ModuleIds() {
    }
}
