/*
 * A transport that does nothing: start and stop have no effect and isRunning always returns false.
 */
package com.ixroto.mobile;

final class DisabledNotificationTransport extends ServiceLifecycle
{
    @Override
    final void start() {}

    @Override
    final void stop() {}

    @Override
    final boolean isRunning()
    {
        return false;
    }
}
