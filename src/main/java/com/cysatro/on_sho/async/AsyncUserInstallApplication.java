/*
 * Registers this device and the app name with the server off the main thread, without any dialog
 * or callback. On a response code of "1", onPostExecute records in preferences that the request
 * was sent; any other outcome, including offline or run(false), leaves that flag untouched.
 */
package com.cysatro.on_sho.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.UUID;

public class AsyncUserInstallApplication extends AsyncTask<String, Void, Response> {

    private Context context;
    private RequestManager manager;
    private volatile boolean run = true;

    public AsyncUserInstallApplication(Context context) {
        this.context = context;
        manager = new RequestManager();
    }

    @Override
    protected Response doInBackground(String... strings) {
        if (InternetConnection.checkInternetConnection(context) && run) {
            String deviceid = getUniqueID();
            String appName = context.getString(R.string.app_name);
            return manager.addNewDevice(deviceid, appName);
        } else
            return new Response("", null);
    }

    @Override
    protected void onPostExecute(Response result) {
        // A null result is checked first so getResponseCode is never called on it.
        if (result != null && result.getResponseCode().equals("1")) {
            PreferencesManager preferencesManager = new PreferencesManager(context);
            preferencesManager.appInstallRequestSent(true);
        }
        super.onPostExecute(result);
    }

    public void run(boolean status) {
        this.run = status;
    }

    /**
     * Picks an id in order: the telephony device id, then Settings.Secure.ANDROID_ID, then a
     * random UUID when the chosen value is null, "0" or empty. The UUID is generated anew on each
     * call, so a device that falls through to it sends a different id every time.
     */
    @SuppressLint("HardwareIds")
    public String getUniqueID() {
        String myAndroidDeviceId = "";
        TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephony.getDeviceId() != null) {
            myAndroidDeviceId = mTelephony.getDeviceId();
        } else {
            myAndroidDeviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (myAndroidDeviceId == null || myAndroidDeviceId.equals("0") || myAndroidDeviceId.equals("")) {
            myAndroidDeviceId = UUID.randomUUID().toString();
        }
        return myAndroidDeviceId;
    }
}
