/*
 * Runs the splash screen. On creation it starts push registration, starts a login service when a
 * mobile number is stored, and asks a server whether this build needs an update. checkUpdate posts
 * the version code and device id through SendInformationUpDate. The JSON reply goes to
 * GetResultUpDateVersion, which fills the instance fields and then shows an advertisement dialog,
 * a non-active dialog, an update dialog, or calls getToMainActivity. Offline, empty, unparsable or
 * up-to-date cases fall through to getToMainActivity, which waits and then picks the next screen
 * from the stored sign-in state. The receiver registered in goGCM and the pending register task
 * are released in onDestroy.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.cysatro.on_sho.appUpdate.CheckUpDateActivity;
import com.cysatro.on_sho.classes.PopupItem;
import com.cysatro.on_sho.customDialog.DialogDownloadAppOrAdvertisment;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.LoginService;
import com.cysatro.on_sho.tools.MySharePreference;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends Activity {
    /**
     * Holds the installed versionCode, read in checkUpdate. It is sent to the server and compared
     * with the reply's "version".
     */
    int currentVersion = 0;
    ImageView imgLogo;
    Intent intent;
    /**
     * Delay in milliseconds before getToMainActivity starts the next screen; 2000 gives two
     * seconds of splash.
     */
    private static int SPLASH_TIME_OUT = 2000;
    private ProgressDialog pDialog;
    PreferencesManager pm;
    MySharePreference mySharePreference;
    /**
     * Stays "0" unless goGCM finds the user signed in and copies the profile id. It is passed to
     * ServerUtilities.register.
     */
    public static String userId = "0";
    public static String debug = "1";
    /**
     * Kept so onDestroy can cancel an unfinished server registration; onPostExecute clears it back
     * to null.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    AlertDialogManager alert = new AlertDialogManager();
    private SendInformationUpDate sendInformationUpDate;
    private GetResultUpDateVersion getResultUpDateVersion;

    /**
     * These fields are filled from the update reply on a background thread and read in
     * onPostExecute. A missing JSON key stops parsing, so later fields stay null.
     */
    String Text_UpDate;
    String link_UpDate;
    String image_ads;
    String version_UpDate;
    String version_name_UpDate;
    String id_UpDate;
    String isactive;
    String isads;
    /**
     * Sent to the server as "imei"; taken from G.telephonyManager in checkUpdate.
     */
    String DeviceId;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        G.currentActivity = this;
        pm = new PreferencesManager(ActivitySplash.this);
        mySharePreference = new MySharePreference();
        // Push registration failures are caught here so the update check below still runs.
        try {
            goGCM();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // LoginService is started only when the stored mobile value differs from "0".
        if (!new PreferencesManager(getApplicationContext()).getMobile().equals("0")) {
            Intent in = new Intent(ActivitySplash.this, LoginService.class);
            startService(in);
        }
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        // From here checkUpdate decides which screen follows the splash.
        checkUpdate();
    }

    public void goGCM() {
        if (InternetConnection.checkInternetConnection(G.context)) {
            // A pending clear request resets the added flag, so the registration steps below run
            // again.
            if (pm.getMustClearRegId())
                pm.setAddedToGCM(false);
            if (!pm.getAddedToGCM()) {
                // If the user is not signed in, userId keeps its current value, which starts as
                // "0".
                if (pm.getSignIn())
                    userId = mySharePreference.profile_id;

                if (!InternetConnection.checkInternetConnection(G.context)) {
                    alert.showAlertDialog(ActivitySplash.this, "خطا در ارتباط با اینترنت", G.context.getResources().getString(R.string.INTERNET_CONNECTION_FAIL), false);
                } else {
                    ContentResolver.setMasterSyncAutomatically(true);
                    getIntent();
                    try {
                        // Failures of the device and manifest checks are swallowed, so
                        // registration is still attempted.
                        GCMRegistrar.checkDevice(this);
                        GCMRegistrar.checkManifest(this);
                    } catch (Exception e) {
                        e.toString();
                    }
                    // Registered before register so broadcasts sent with DISPLAY_MESSAGE_ACTION
                    // reach mHandleMessageReceiver; onDestroy unregisters it.
                    registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

                    // An empty id means the device has no GCM registration yet, so register is
                    // asked for one and the result arrives asynchronously.
                    final String regId = GCMRegistrar.getRegistrationId(ActivitySplash.this);

                    // Take appropriate action based on whether the device is registered on the server
                    if (regId.equals("")) {
                        GCMRegistrar.register(ActivitySplash.this, CommonUtilities.SENDER_ID);
                    } else {
                        // When the device holds a GCM id but the app server has not recorded it,
                        // only the server step is repeated.
                        if (GCMRegistrar.isRegisteredOnServer(ActivitySplash.this)) {
                            Log.i(CommonUtilities.TAG, "Already registered with GCM");
                        } else {
                            // Try to register again, but not on the UI thread.
                            // The task is cancelled in onDestroy().
                            final Context context = this;
                            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Sends the GCM id together with the current userId to the app
                                    // server, off the UI thread.
                                    ServerUtilities.register(context, regId, userId);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    mRegisterTask = null;
                                }

                            };
                            // execute AsyncTask
                            mRegisterTask.execute(null, null, null);
                        }
                    }
                }
            }
        }
    }

    public void getToMainActivity() {
        // Posted with a delay of SPLASH_TIME_OUT. finish afterwards keeps Back from returning to
        // the splash.
        G.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                PreferencesManager pManager = new PreferencesManager(G.context);
                // Routing: isLogedIn set and signed in goes to ActivityHome. isLogedIn set but not
                // signed in opens the view pager on the login fragment. isLogedIn null opens the
                // view pager with both extras false.
                if (mySharePreference.isLogedIn != null && pManager.getSignIn()) {
                    intent = new Intent(ActivitySplash.this, ActivityHome.class);
                } else if (mySharePreference.isLogedIn != null && !(pManager.getSignIn())) {
                    intent = new Intent(ActivitySplash.this, ActivityMyViewPager.class);
                    intent.putExtra("goToLogInFragment", true);
                } else {
                    intent = new Intent(ActivitySplash.this, ActivityMyViewPager.class);
                    intent.putExtra("goToLogInFragment", false);
                    intent.putExtra("getProfile", false);
                }
                startActivity(intent);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    public void checkUpdate() {
        if (InternetConnection.checkInternetConnection(G.context)) {
            try {
                // Read before the task starts because SendInformationUpDate reads currentVersion
                // on its worker thread.
                currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                DeviceId = G.telephonyManager.getDeviceId();
                sendInformationUpDate = new SendInformationUpDate();
                // From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets
                // this run alongside mRegisterTask.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    sendInformationUpDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    sendInformationUpDate.execute();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                getToMainActivity();
            }
        } else {
            // Without a connection there is no update check, only the delayed move onward.
            getToMainActivity();
        }
    }

    /**
     * Offers an optional update. The positive button opens CheckUpDateActivity and finishes the
     * splash; the negative button continues as if no update existed. The context argument is used
     * only to build the dialog.
     */
    public void showDialogUpDate(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.logo2);
        alertDialog.setPositiveButton(getResources().getString(R.string.UpDate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent act = new Intent(ActivitySplash.this, CheckUpDateActivity.class);
                    startActivity(act);
                    finish();
                } catch (Exception e) {
                }
            }
        });

        alertDialog.setNegativeButton(getResources().getString(R.string.Next), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getToMainActivity();
            }
        });
        alertDialog.show();
    }

    /**
     * Used when the server marks this version inactive. No button leads into the app: Exit just
     * finishes the splash.
     */
    public void showDialogNonActive(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.logo2);
        alertDialog.setPositiveButton(getResources().getString(R.string.UpDate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent act = new Intent(ActivitySplash.this, CheckUpDateActivity.class);
                    startActivity(act);
                    finish();
                } catch (Exception e) {
                }
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.Exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private void notifyUpDate() {
        try {
            // Notification.Builder.build() needs API 16, so older devices fall back to the
            // deprecated constructor and setLatestEventInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent(this, CheckUpDateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent i = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification.Builder builder = new Notification.Builder(this)
                        .setContentIntent(i)
                        .setSmallIcon(R.drawable.logo2)
                        .setContentTitle(getResources().getString(R.string.UpDate))
                        .setContentText(getResources().getString(R.string.UpDateCysatro))
                        .setAutoCancel(true)
                        .setTicker(getResources().getString(R.string.UpDate) + " | " + getResources().getString(R.string.UpDateCysatro)).setDefaults(Notification.DEFAULT_ALL);
                G.notificationManager.notify(2187, builder.build());
            } else {
                Notification note = new Notification(R.drawable.logo2, G.context.getResources().getString(R.string.UpDate), System.currentTimeMillis());
                Intent i = new Intent(G.context, CheckUpDateActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ONE_SHOT lets this pending intent fire once; FLAG_UPDATE_CURRENT refreshes
                // the extras of an existing one.
                PendingIntent pIntent = PendingIntent.getActivity(G.context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                note.setLatestEventInfo(G.context, G.context.getResources().getString(R.string.UpDate), G.context.getResources().getString(R.string.UpDateCysatro), pIntent);
                note.flags |= Notification.FLAG_ONGOING_EVENT;
                note.flags |= Notification.FLAG_AUTO_CANCEL;
                note.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The pattern starts immediately, then vibrates 100 ms, pauses 200, vibrates 200,
                // pauses 200, vibrates 200.
                note.vibrate = new long[]{0, 100, 200, 200, 200, 200};
                G.notificationManager.notify(2187, note);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receiving push messages
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        // Shows each message broadcast through CommonUtilities.displayMessage while this activity
        // is alive, holding a wake lock around the toast.
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());

            // Showing received message
            Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();

            // Releasing wake lock
            WakeLocker.release();
        }
    };

    /**
     * Parses the server reply, passed as the single string argument, and chooses the dialog or
     * navigation in onPostExecute on the UI thread.
     */
    private class GetResultUpDateVersion extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONObject json = new JSONObject(params[0]);

                id_UpDate = json.getString("id");
                // Copies into G let other screens read the new version's id, link and name.
                G.newVersionId = id_UpDate;
                Text_UpDate = json.getString("text");
                image_ads = json.getString("image");
                link_UpDate = json.getString("link");
                version_UpDate = json.getString("version");
                version_name_UpDate = json.getString("version_name");
                isactive = json.getString("isactive");
                isads = json.getString("isads");

                G.LinkUpDate = link_UpDate;
                G.VersionUpDate = version_name_UpDate;
                // kept for UpdateAppNotificationService's reminder, and for the ad's close
                pm.setLastPopup(params[0]);
                // Only the exact value "1" marks the app active; any other value stores false.
                pm.setAppActive(isactive.equals("1"));
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // An advertisement reply takes precedence over the active and version checks.
                if (isads.equalsIgnoreCase("1")) {
                    // the dialog's own buttons take the next step
                    new DialogDownloadAppOrAdvertisment(ActivitySplash.this, new PopupItem(image_ads, Text_UpDate,
                            "https://apppanel.vendor.example/panel/apps/" + id_UpDate + ".apk", true, isactive.equals("1"),
                            version_name_UpDate, id_UpDate, version_UpDate), getWindowManager().getDefaultDisplay().getWidth()).show();
                    return;
                }

                // An inactive version gets the non-active dialog and a notification at once.
                if (isactive.equalsIgnoreCase("0")) {
                    showDialogNonActive(ActivitySplash.this, getResources().getString(R.string.NonActiveVersion), getResources().getString(R.string.UpDateCysatro));
                    notifyUpDate();
                } else {
                    // org.json returns the text "null" for a JSON null, so a null version skips
                    // the comparison. For example, with currentVersion 12, "13" shows the update
                    // dialog, while "12" goes straight on.
                    if (!version_UpDate.equalsIgnoreCase("null")) {
                        // A non-numeric version makes parseInt throw, which the catch below turns
                        // into normal navigation.
                        if (currentVersion < Integer.parseInt(version_UpDate)) {
                            showDialogUpDate(ActivitySplash.this, getResources().getString(R.string.UpDate), getResources().getString(R.string.UpDateCysatro));
                            notifyUpDate();
                        } else {
                            getToMainActivity();
                        }
                    } else {
                        getToMainActivity();
                    }
                }
            } catch (Exception e) {
                // a reply with a missing or malformed field: go on as without an update
                getToMainActivity();
            }
        }
    }

    /**
     * Posts the app id, the current version code as text and the device id to the update endpoint,
     * and hands the raw body to onPostExecute.
     */
    private class SendInformationUpDate extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... args) {
            String result = null;
            try {
                JSONObject params = new JSONObject();
                params.put("appid", "16");
                params.put("version", Integer.toString(currentVersion));
                params.put("imei", DeviceId);
                result = RequestManager.getPostResponseFromNetwork("https://apppanel.example/panel/mobile/getApp", params.toString());
                // Any body that is not a JSON object becomes "-0-", so a reply such as "OK" is
                // treated like no reply. The result stays null only if building the parameters
                // threw.
                if (!isJSONValid(result))
                    result = "-0-";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(ActivitySplash.this);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result or the "-0-" marker skips parsing; any other text is handed to
                // GetResultUpDateVersion.
                if (result == null || result == "-0-" || result.equals(-2) || result.equals(-10)) {
                    getToMainActivity();
                } else {
                    getResultUpDateVersion = new GetResultUpDateVersion();
                    // Same executor choice as in checkUpdate, so parsing is not queued behind
                    // other tasks.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        getResultUpDateVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                    } else {
                        getResultUpDateVersion.execute(result);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only when the text parses as a JSON object. An array such as "[1]" gives false,
     * and the NullPointerException catch covers a null argument.
     */
    public boolean isJSONValid(String test) {
        boolean b = false;
        try {
            new JSONObject(test);
            b = true;
        } catch (JSONException ex) {
        } catch (NullPointerException ex) {
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        if (mRegisterTask != null) {
            // cancel(true) may interrupt a server registration still in progress.
            mRegisterTask.cancel(true);
        }
        try {
            // The try covers the case where goGCM never registered the receiver, for example when
            // offline or already added to GCM.
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("Exeception", e.getMessage());
        }

        super.onDestroy();
    }
}
