// Stand-in for com.google.android.gcm.GCMRegistrar (GCM client library, gcm.jar).
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Registration with the push service, which this stand-in plays itself: register() makes a
 * registration id, stores it and delivers it to the app's GCMIntentService as a REGISTRATION
 * intent, as the push service would.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Every device this stand-in runs on can receive pushes. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException unless the manifest declares GCMBroadcastReceiver. */
    public static void checkManifest(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for " + context.getPackageName(), e);
        }
        // Only the receiver's name is checked here; the GCM library also checks the C2D_MESSAGE
        // permission and the receivers' intent filters.
        if (info.receivers != null) {
            for (ActivityInfo receiver : info.receivers) {
                if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) {
                    return;
                }
            }
        }
        throw new IllegalStateException("No " + GCMBroadcastReceiver.class.getName()
                + " declared for " + context.getPackageName());
    }

    public static String getRegistrationId(Context context) {
        // This stub does no app-version check, whereas the GCM library returns "" once the stored
        // app version differs.
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Makes a registration id and hands it to the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String regId = context.getPackageName() + ":" + UUID.randomUUID();
        storeRegistrationId(context, regId);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        startAppService(context, intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
    }

    /** Nothing to release: this stand-in keeps no receiver or retry timer. */
    public static void onDestroy(Context context) {
    }

    static void storeRegistrationId(Context context, String regId) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_REG_ID, regId);
        if (!regId.equals(getRegistrationId(context))) {
            editor.putBoolean(KEY_ON_SERVER, false); // a new id is not on the server yet
        }
        editor.commit();
    }

    /** Starts <package>.GCMIntentService with the given intent. */
    static void startAppService(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".GCMIntentService"));
        context.startService(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
