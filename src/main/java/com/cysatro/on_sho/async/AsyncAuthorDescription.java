/*
 * Fetches an author's description in the background and hands the Response to the IAsyncTask
 * caller. Each construction replaces the static progress dialog with a new one and shows it before
 * the request. The dialog is not dismissed here: AsyncAuthorPosts takes the same static dialog,
 * changes its message and dismisses it when the posts arrive.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncAuthorDescription extends AsyncTask<String, Void, Response> {
    private Context context;
    private IAsyncTask caller;
    private volatile boolean run = true;

    public static CustomProgressDialog dialog;

    public AsyncAuthorDescription(Context context, IAsyncTask caller) {
        this.context = context;
        this.caller = caller;
        if (dialog != null) {
            dialog = null;
        }
        dialog = new CustomProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(String... strings) {
        return (run) ? new RequestManager().getAuthorDescription(context, strings[0]) : null;
    }

    @Override
    protected void onPostExecute(Response response) {
        run = false;
        caller.taskDoing(this, response);
        super.onPostExecute(response);
    }
}
