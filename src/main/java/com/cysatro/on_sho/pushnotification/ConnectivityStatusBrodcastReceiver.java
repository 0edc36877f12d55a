/*
 * Reacts to connectivity broadcasts by starting background services once the network is available.
 * The update-check service starts on every such broadcast. The notifications service starts only
 * when a logged-in value is stored in preferences.
 */
package com.cysatro.on_sho.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysatro.on_sho.storage.PreferencesManager;

public class ConnectivityStatusBrodcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // A missing no-connectivity extra defaults to false, so such broadcasts are treated as
        // connected.
        if (!noConnectivity) {
            PreferencesManager mPreferenceManager = new PreferencesManager(context);
            // isLogedIn is called twice; a null or empty string skips the notifications service.
            if(mPreferenceManager.isLogedIn()!=null && !mPreferenceManager.isLogedIn().equals("")){
            Intent NotificationsServiceintent= new Intent(context, NotificationsService.class);
            context.startService(NotificationsServiceintent);
            }
            // Started whether or not a user is logged in.
            Intent UpdateApp= new Intent(context, UpdateAppNotificationService.class);
            context.startService(UpdateApp);

        }
    }
}
