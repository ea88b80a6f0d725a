/*
 * Gives the event service one shared ThreadDispatcher, created when the class loads; the private
 * constructor prevents other instances.
 */
package com.ixroto.mobile.impl.services.event;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class EventServiceThreadDispatcher extends ThreadDispatcher {

  private static EventServiceThreadDispatcher instance = new EventServiceThreadDispatcher();

  private EventServiceThreadDispatcher() {
  }

  public static EventServiceThreadDispatcher getInstance() {
    return instance;
  }
}
