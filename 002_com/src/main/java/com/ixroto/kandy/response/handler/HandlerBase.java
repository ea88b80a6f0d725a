/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.ixroto.kandy.response.handler;

public abstract class HandlerBase {
}
