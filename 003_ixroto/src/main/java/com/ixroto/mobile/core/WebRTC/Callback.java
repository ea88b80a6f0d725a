/*
 * A no-argument, no-result hook that package code can call through invoke.
 */
package com.ixroto.mobile.core.WebRTC;

interface Callback {
    void invoke();
}
