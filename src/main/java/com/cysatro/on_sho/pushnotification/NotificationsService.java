/*
 * Background service that fetches pending notifications from the server and shows each one as a
 * system notification. onHandleIntent reads the stored credentials and starts a
 * getNotificationResult task, but only when the device is online. That task's result goes to
 * pendingNotif, which builds a notice and starts one delete task per item. Each delete task shows
 * its notice only after the server confirms the delete. Every run, and onDestroy, also sets an
 * alarm that restarts the service two hours later, so polling continues.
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
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cysatro.on_sho.ActivityHome;
import com.cysatro.on_sho.ActivityMoshavere;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.NotificationClass;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class NotificationsService extends IntentService {
    NotificationCompat.Builder builder;
    /**
     * Assigned in onHandleIntent before any task starts, then used by the tasks' onPostExecute.
     */
    NotificationManager manager;
    /**
     * Gets the server id of each notice shown after a confirmed delete.
     */
    private JSONArray NotificationsID = new JSONArray();
    /**
     * Next notification id; starts at 0 and is incremented for each notice shown.
     */
    private int mId;
    private getNotificationResult mGetNotificationResult;
    private delNotificationConsultation mDelNotificationConsultation;
    private delNotification mDelNotification;
    /**
     * List from the latest fetch; delete tasks index into it with the position they are given as
     * their fourth parameter.
     */
    private ArrayList<NotificationClass> mNotifications;

    //constructor of the class.
    public NotificationsService() {
        // Name of the IntentService worker thread.
        super("LifeCloudNotification");

    }

    //The starting point of the class.
    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("NotifLog", "onHandleIntent");
        PreferencesManager mPreferenceManager = new PreferencesManager(getApplicationContext());
        // Credentials from preferences are passed to the fetch task and then on to every delete
        // task.
        final String UserName = mPreferenceManager.getMobile();
        final String Password = mPreferenceManager.getPassword();

        //get the notification manager.
        manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (InternetConnection.checkInternetConnection(getApplicationContext())) {
            Log.d("NotifLog", "InternetConnected");

            //there is internet and it will get the notification result.
            mGetNotificationResult = new getNotificationResult();
            // The task is posted to G.handler rather than run here, so onHandleIntent continues
            // without waiting for the fetch to finish.
            G.handler.post(new Runnable() {
                @Override
                public void run() {
                    // From HONEYCOMB on, execute() runs tasks one at a time, so the thread pool is
                    // chosen to let them run in parallel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        mGetNotificationResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UserName, Password);
                    else
                        mGetNotificationResult.execute(UserName, Password);
                }
            });
        } else {
            Log.i("NotifLog", "Stoped For Internet");
            //if there is not any internet connection.
            stopSelf();
        }

        Log.i("NotifLog", "onHandleIntent finished");
        // Schedules the next run; onDestroy schedules it again, and the later alarm replaces this
        // one.
        destroyService();
    }

    //reschedules the service when it is destroyed.
    @Override
    public void onDestroy() {
        Log.d("NotifLog", "onDestroy");
        // Uses the same PendingIntent as onHandleIntent, so the restart alarm is reset rather than
        // doubled.
        destroyService();
        super.onDestroy();
    }

    //schedules the service to run again after 2 hours to get the notifications again.
    @SuppressWarnings("deprecation")
    public void destroyService() {
        //time of sleep the service calles is 120 minutes.
        long TimeToCall = 1000 * 60 * 120;
        // 1000 * 60 * 120 = 7,200,000 ms, which is two hours; RTC_WAKEUP fires the alarm even
        // while the device sleeps.
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + TimeToCall,
                PendingIntent.getService(this, 0,
                        new Intent(this, NotificationsService.class), 0));

    }

    //shows the pending notifications to the user.
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void pendingNotif(ArrayList<NotificationClass> Notifications,
                             final String user, final String pass) {

        mNotifications = Notifications;
        PendingIntent PendingSplashIntent;

        // Consultation items get fixed text and open ActivityMoshavere; other items show their own
        // content and open ActivityHome.
        for (int i = 0; i < mNotifications.size(); i++) {

            if (mNotifications.get(i).notifIsConsultionNotif()) {
                Intent splashIntent = new Intent(getApplicationContext(), ActivityMoshavere.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes all consultation notices share one
                // PendingIntent.
                PendingSplashIntent = PendingIntent.getActivity(getApplicationContext(), 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // builder is a single shared field that each pass of the loop overwrites; each
                // task keeps the builder set when the task is created.
                builder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.logo2)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("مشاور به سوال شما پاسخ داده است.")
                        .setContentIntent(PendingSplashIntent)
                        .setWhen(System.currentTimeMillis());

                // an AsyncTask can only be executed once
                mDelNotificationConsultation = new delNotificationConsultation();
                // Parameters are user, password, the item's content (not its id) and the loop
                // index as a string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mDelNotificationConsultation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user, pass, mNotifications.get(i).getContent(), String.valueOf(i));
                else
                    mDelNotificationConsultation.execute(user, pass, mNotifications.get(i).getContent(), String.valueOf(i));
            } else {
                Intent splashIntent = new Intent(getApplicationContext(), ActivityHome.class);
                // As above, every non-consultation notice shares one PendingIntent to
                // ActivityHome.
                PendingSplashIntent = PendingIntent.getActivity(getApplicationContext(), 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.logo2)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(mNotifications.get(i).getContent())
                        .setContentIntent(PendingSplashIntent)
                        .setWhen(System.currentTimeMillis());

                mDelNotification = new delNotification();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mDelNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user, pass, mNotifications.get(i).getId(), String.valueOf(i));
                else
                    mDelNotification.execute(user, pass, mNotifications.get(i).getId(), String.valueOf(i));
            }
        }

    }

    //deletes a consultation notification on the server and then shows it to the user.
    public class delNotificationConsultation extends AsyncTask<String, Void, Response> {
        /**
         * Copied when the task object is created, inside the loop pass that built it.
         */
        NotificationCompat.Builder builder = NotificationsService.this.builder;
        int id;

        @Override
        protected Response doInBackground(String... params) {
            // The index comes back from its string form so onPostExecute can find the matching
            // item in mNotifications.
            id = Integer.parseInt(params[3]);
            return RequestManager.deleteNotificationsConsultion(params[0], params[1], params[2]);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Response result) {
            // Only response code "1" continues; a null result shows nothing.
            if (result != null && result.getResponseCode().equals("1")) {
                Log.i("NotifLog", "delNotificationConsultation ==> " + result.getResponseDescription());
                // The description must be a Boolean here or the cast throws; true means the server
                // removed the item.
                if ((Boolean) result.getResponseDescription()) {

                    NotificationsID.put(mNotifications.get(id).getId());
                    Notification notification = builder.build();
                    // Default notification sound; auto-cancel removes the notice once the user
                    // taps it.
                    notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Each notice gets the next id, so none replaces the one shown before it.
                    manager.notify(mId++, notification);
                }
            }


            super.onPostExecute(result);
        }

    }

    //deletes one notification on the server and then shows it to the user.
    public class delNotification extends AsyncTask<String, Void, Response> {
        /**
         * Taken from the outer field when the task is created.
         */
        NotificationCompat.Builder builder = NotificationsService.this.builder;

        int id;

        @Override
        protected Response doInBackground(String... params) {
            // Loop index sent as a string by pendingNotif.
            id = Integer.parseInt(params[3]);
            return RequestManager.deleteNotifications(params[0], params[1], params[2]);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Response result) {

            // As with consultations, a null result or a code other than "1" shows nothing.
            if (result != null && result.getResponseCode().equals("1")) {

                Log.i("NotifLog", "delNotification ==> " + result.getResponseDescription());
                if ((Boolean) result.getResponseDescription()) {

                    // Stores the server id for the item at this task's loop position.
                    NotificationsID.put(mNotifications.get(id).getId());
                    Notification notification = builder.build();
                    notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Uses the shared counter, so each notice gets its own id.
                    manager.notify(mId++, notification);
                }
            }
            super.onPostExecute(result);
        }
    }

    //get all the notifications from the server.
    public class getNotificationResult extends AsyncTask<String, Void, Response> {
        /**
         * Stored so that onPostExecute can pass the same credentials to pendingNotif.
         */
        String password;
        String username;

        ArrayList<NotificationClass> Notifications = null;

        @Override
        protected Response doInBackground(String... params) {
            Log.i("NotifLog", "getNotificationResult");
            username = params[0];
            password = params[1];
            Log.d("NotifLog", "GettingNotifs");

            // Runs on the background thread; the context is passed through to RequestManager.
            return RequestManager.getNotifications(username, password, getApplicationContext());
        }

        @Override
        protected void onPostExecute(Response result) {
            if (result != null && result.getResponseCode().equals("1")) {
                // The description is cast to a list of NotificationClass; a null or empty list
                // creates no notices.
                Notifications = (ArrayList<NotificationClass>) result.getResponseDescription();
                if (Notifications != null && Notifications.size() != 0) {
                    pendingNotif(Notifications, username, password);
                }
            }

            super.onPostExecute(result);
        }

    }

}
