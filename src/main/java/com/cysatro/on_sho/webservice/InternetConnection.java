package com.cysatro.on_sho.webservice;

import android.content.Context;

import com.cysatro.on_sho.appUpdate.CheckConnection;

/**
 * Network check used by the screens and tasks; the check itself is CheckConnection's.
 */
public class InternetConnection extends CheckConnection {

    /**
     * Static, so callers need no instance. Gives the same answer as CheckConnection.isConnected.
     */
    public static boolean checkInternetConnection(Context context) {
        return isConnected(context);
    }
}
