/*
 * Timer task for the second half of the ICE collection timeout: when it runs, it reports an
 * iceNoRelay timeout through the observer it holds.
 */
package com.ixroto.mobile.core.WebRTC;

final class NoRelayTimeoutTask implements Runnable {

    final PeerConnectionObserver observer;

    NoRelayTimeoutTask(PeerConnectionObserver pcObserver) {
        observer = pcObserver;
    }

    @Override
    public final void run() {
        long tempTime = System.currentTimeMillis();
        observer.reportIceTimeout("iceNoRelay", tempTime);
    }
}
