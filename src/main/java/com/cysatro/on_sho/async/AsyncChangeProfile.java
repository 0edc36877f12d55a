/*
 * Sends a profile change to the server behind a non-cancelable progress dialog and returns the
 * server's Response to the IAsyncTask caller. Without a network connection, or after cancel or
 * run(false), no request is made and an empty Response is passed on instead of null.
 */
package com.cysatro.on_sho.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncChangeProfile extends AsyncTask<String, Void, Response> {
    private Context context;
    private RequestManager manager;
    private IAsyncTask caller;
    private volatile boolean run = true;

    private ProgressDialog dialog;

    public AsyncChangeProfile(Context context, IAsyncTask caller) {
        this.context = context;
        this.caller = caller;
        manager = new RequestManager();
        dialog = new ProgressDialog(context);
    }

    @Override
    protected void onCancelled() {
        // Clearing run stops the request only if doInBackground has not yet checked it. AsyncTask
        // calls onCancelled instead of onPostExecute, so the caller is not notified.
        run=false;
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(context.getString(R.string.send_request));
        dialog.setCancelable(false);
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(String... strings) {
        // Exactly five strings are read in order and forwarded unchanged; fewer than five throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        return (InternetConnection.checkInternetConnection(context) && run) ? manager.changeProfile(strings[0],strings[1],strings[2],strings[3],strings[4]) : new Response("", null);
    }

    @Override
    protected void onPostExecute(Response response) {
        dialog.dismiss();
        caller.taskDoing(this, response);
        run=false;
        super.onPostExecute(response);
    }

    public void run(boolean run) {
        this.run=run;
    }
}
