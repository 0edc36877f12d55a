/*
 * Runs a search request in the background behind a progress dialog and passes the Response to the
 * IAsyncTask caller. The dialog is static and replaced on each construction. The task shows it but
 * does not dismiss it after a result, leaving that to AsyncGetTags, which takes the same dialog.
 * On cancel it clears run and dismisses the dialog itself.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncGetSearchResult extends AsyncTask<String, Void, Response> {
    private Context context;
    private IAsyncTask caller;

    public static CustomProgressDialog dialog;

    private volatile boolean run = true;
    boolean status = false;

    public AsyncGetSearchResult(Context context, IAsyncTask caller) {
        this.context = context;
        this.caller = caller;
        dialog = new CustomProgressDialog(context);
    }
    @Override
    protected void onCancelled() {
        run = false;
        dialog.dismiss();
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(String... strings) {
        return (run) ? new RequestManager().getSearchResult(context, strings[0]) : null;
    }

    @Override
    protected void onPostExecute(Response response) {
        run = false;
        caller.taskDoing(this, response);
        super.onPostExecute(response);
    }
}
