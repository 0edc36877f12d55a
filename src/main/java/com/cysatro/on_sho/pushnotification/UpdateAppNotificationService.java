/*
 * Background service that decides from the last saved popup item whether to show an update or
 * advertisement notification. When online, it parses the popup JSON stored in preferences into a
 * PopupItem and compares it with the installed versionCode. It posts one fixed-id notice that
 * opens ActivitySplash. Every run, and onDestroy, sets an alarm to restart the service six hours
 * later.
 */
package com.cysatro.on_sho.pushnotification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cysatro.on_sho.ActivitySplash;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.PopupItem;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.webservice.InternetConnection;

import org.json.JSONException;
import org.json.JSONObject;

//check for new version for this application.
public class UpdateAppNotificationService extends IntentService {
    NotificationCompat.Builder builder;
    NotificationManager manager;
    /**
     * Stays 0 if the package lookup fails, so any numeric server version is then newer.
     */
    private int currentVersion;
    private PreferencesManager pm;

    //constructor of the class.
    public UpdateAppNotificationService() {
        // Worker thread name; it is the same as the notifications service's.
        super("LifeCloudNotification");
    }

    //the main point of the class.
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onHandleIntent(Intent intent) {
        //get the notification manager.
        Log.i("Tester_UpdateApp", "onHandleIntent");
        manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        pm = new PreferencesManager(getApplicationContext());
        if (InternetConnection.checkInternetConnection(getApplicationContext())) {
            Log.i("Tester_UpdateApp", "InternetConnected");
            //read the last popup item saved in the preferences.
            String popUp = pm.getLastPopUp();
            // Stays null if the JSON cannot be parsed or lacks a field, and then no notice is
            // shown.
            PopupItem item = null;
            try {
                JSONObject jo = new JSONObject(popUp);
                // "1" strings map to the ad and active flags, and the download link is built from
                // the item's id.
                item = new PopupItem(jo.getString("image"),
                        jo.getString("text"),
                        "https://apppanel.vendor.example/panel/apps/" + jo.getString("id") + ".apk",
                        jo.getString("isads").equals("1"),
                        jo.getString("isactive").equals("1"),
                        jo.getString("version_name"),
                        jo.getString("id"),
                        jo.getString("version"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Example: a non-ad item with version "12" against versionCode 10 posts a notice;
            // "null" or "10" does not. An ad posts only while addIsShow returns false for its id.
            if (item != null) {
                if (
                        (!item.isAdvertisment() && !item.getVersion().equals("null") && Integer.parseInt(item.getVersion()) > currentVersion)
                        || (item.isAdvertisment() && !pm.addIsShow(item.getId()))
                        ) {
                    Intent splashIntent = new Intent(getApplicationContext(), ActivitySplash.class);
                    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent to ActivitySplash.
                    PendingIntent PendingSplashIntent = PendingIntent.getActivity(getApplicationContext(), 0, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.logo2)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("آپدیت برنامه ابرسلامت")
                            .setContentIntent(PendingSplashIntent)
                            .setWhen(System.currentTimeMillis());
                    Notification notification = builder.build();
                    notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Fixed id 0, so a newer update notice replaces the one already shown.
                    manager.notify(0, notification);
                    Log.i("Tester_UpdateApp", "Notif Showed");
                }
            }
        } else {
            Log.i("Tester_UpdateApp", "Stoped For Internet");
            stopSelf();
        }
        Log.i("Tester_UpdateApp", "onHandleIntent finished");
        // The alarm is set whether or not a notice was posted.
        destroyService();
    }

    //reschedules the service when it is destroyed.
    @Override
    public void onDestroy() {
        Log.i("Tester_UpdateApp", "onDestroy");
        // The same PendingIntent is reused, so this replaces the alarm set in onHandleIntent.
        destroyService();
        super.onDestroy();
    }

    //schedules the service to run again after 6 hours.
    @SuppressWarnings("deprecation")
    public void destroyService() {
        // 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six hours and fits in an int.
        long TimeToCall = 1000 * 60 * 60 * 6;
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + TimeToCall,
                PendingIntent.getService(this, 0,
                        new Intent(this, UpdateAppNotificationService.class), 0));
    }
}
