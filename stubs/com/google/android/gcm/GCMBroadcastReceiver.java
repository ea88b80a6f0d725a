/* Stand-in for the GCM client library (com.google.android.gcm), which no registry serves: only the members the SDK's push handlers use. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each GCM broadcast on to the intent service that getGCMIntentServiceClassName names. */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // No wake lock is held here, unlike the GCM library's receiver.
        context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
    }

    protected abstract String getGCMIntentServiceClassName(Context context);
}
