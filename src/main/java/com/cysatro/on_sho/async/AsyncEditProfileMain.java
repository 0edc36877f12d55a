/*
 * Sends the profile edits held in the EditProfileTo given at construction to the server, behind a
 * progress dialog, and hands the Response to the IAsyncTask caller. The execute arguments are
 * ignored. With no network connection, or after run(false), an empty Response is delivered
 * instead.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.EditProfileTo;
import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncEditProfileMain extends AsyncTask<String, Void, Response> {
    private Context context;
    private RequestManager manager;
    private IAsyncTask caller;
    private EditProfileTo editProfileTo;
    private volatile boolean run = true;

    private CustomProgressDialog dialog;

    public AsyncEditProfileMain(Context context, IAsyncTask iAsyncTask, EditProfileTo editProfileTo) {
        this.context = context;
        this.caller = iAsyncTask;
        this.editProfileTo = editProfileTo;
        manager = new RequestManager();
        dialog = new CustomProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        // This replaces the dialog made in the constructor, so that one is never shown;
        // onPostExecute dismisses this one.
        dialog = new CustomProgressDialog(context);
        dialog.setMessage(context.getString(R.string.send_request_server));
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(String... strings) {
        return (InternetConnection.checkInternetConnection(context) && run) ? manager.editProfile(editProfileTo) : new Response("", null);
    }

    @Override
    protected void onPostExecute(Response response) {
        // dismiss runs before taskDoing, so the dialog is gone before the caller reacts to the
        // result.
        dialog.dismiss();
        caller.taskDoing(this, response);
        super.onPostExecute(response);
    }

    public void run(boolean run) {
        this.run=run;
    }
}
