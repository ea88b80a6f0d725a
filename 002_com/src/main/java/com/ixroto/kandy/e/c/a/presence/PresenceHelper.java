/*
 * Declares a final class PresenceHelper with no fields, methods or constructors of its own.
 */
package com.ixroto.kandy.e.c.a.presence;

public final class PresenceHelper {
}
