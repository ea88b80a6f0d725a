package com.ixroto.kandy.api.utils;

import java.io.IOException;

/**
 * Signals that a data transfer operation has been canceled.
 * 
 */
public class KandyTransferDataCanceledException  extends IOException {
    /**
     * An IOException subclass, so a cancelled transfer travels through ordinary I/O error paths.
     */
    private static final long serialVersionUID = -5024672854719710043L;
}
