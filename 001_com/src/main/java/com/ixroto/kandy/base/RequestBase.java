/*
 * Empty abstract marker type with no fields or methods.
 */
package com.ixroto.kandy.base;

public abstract class RequestBase {
}
