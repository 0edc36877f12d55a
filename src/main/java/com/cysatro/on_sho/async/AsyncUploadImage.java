package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import org.json.JSONException;

/**
 * Uploads the profile image at value[0] and reports the Response to the caller; an answer that is
 * not JSON ends the task as a failure.
 */
public class AsyncUploadImage extends AsyncTask<String, Void, Response> {
    private volatile boolean run = true;
    private Context context;
    private IAsyncTask caller;
    private CustomProgressDialog progressDialog;

    public AsyncUploadImage(Context context, IAsyncTask caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    protected void onPreExecute() {

        // Created here, not in the constructor, so onPostExecute relies on onPreExecute having
        // run.
        progressDialog = new CustomProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.uploadImage));
        progressDialog.show();

        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(String... value) {
        // uploads while the task runs and the connection is up
        while (run && InternetConnection.checkInternetConnection(context)) {
            try {
                RequestManager requestManager = new RequestManager();
                return requestManager.UploadImageProfile(context, value[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                run = false;
            }
        }
        // Reached when stopped, offline or answered with no JSON; code "-5" carries the
        // connection-failure message.
        return new Response("-5", context.getString(R.string.INTERNET_CONNECTION_FAIL));
    }

    @Override
    protected void onPostExecute(Response result) {
        progressDialog.dismiss();
        caller.taskDoing(AsyncUploadImage.this, result);
        super.onPostExecute(result);
    }
}
