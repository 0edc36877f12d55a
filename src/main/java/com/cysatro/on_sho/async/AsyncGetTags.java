/*
 * Fetches tag counts for strings[0] in the background, then dismisses the progress dialog opened
 * by AsyncGetSearchResult and passes the Response to the IAsyncTask caller. It reads that static
 * dialog at construction, so an AsyncGetSearchResult must be constructed first. Otherwise the
 * dismiss in onPostExecute throws NullPointerException.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncGetTags extends AsyncTask<String, Void, Response> {
    private Context context;
    private IAsyncTask caller;
    private volatile boolean run = true;
    private CustomProgressDialog dialog;

    public AsyncGetTags(Context context, IAsyncTask caller) {
        this.context = context;
        this.caller = caller;
        dialog = AsyncGetSearchResult.dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(String... strings) {
        return (run) ? new RequestManager().getCountOfTags(context, strings[0]) : null;
    }

    @Override
    protected void onPostExecute(Response response) {
        run = false;
        dialog.dismiss();
        caller.taskDoing(this, response);
        super.onPostExecute(response);
    }
}
