/*
 * Shared ThreadDispatcher for IM work, created at class load and used by the receiver and by
 * OutgoingIM.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class IMServiceThreadDispatcher extends ThreadDispatcher {

  private static IMServiceThreadDispatcher instance = new IMServiceThreadDispatcher();

  private IMServiceThreadDispatcher() {
  }

  public static IMServiceThreadDispatcher getInstance() {
    return instance;
  }
}
