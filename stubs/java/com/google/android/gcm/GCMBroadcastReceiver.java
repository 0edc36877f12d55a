// Stand-in for com.google.android.gcm.GCMBroadcastReceiver (GCM client library, gcm.jar).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's RECEIVE and REGISTRATION broadcasts and forwards them to the
 * app's <package>.GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the library, no wake lock is taken before starting the service.
        GCMRegistrar.startAppService(context, new Intent(intent));
    }
}
