/*
 * Reports or unreports a comment for a signed-in user off the main thread, showing a progress
 * dialog until onPostExecute passes the Response and this task to the caller's taskDoing.
 * Preferences and the request use the application-wide G.context, while the context given only
 * builds the dialog.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.fragments.CommentsFragment;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncReportComment extends AsyncTask<String, Void, Response> {

    RequestManager requestManager;
    PreferencesManager mManager;
    private IAsyncTask caller;
    private CustomProgressDialog dialog;
    private volatile boolean run = true;

    public AsyncReportComment(Context context, IAsyncTask caller) {

        this.requestManager = new RequestManager();
        mManager = new PreferencesManager(G.context);
        this.caller = caller;
        dialog = new CustomProgressDialog(context);
    }

    @Override
    protected void onCancelled() {
        run = false;
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected Response doInBackground(String... strings) {
        // Stays null, and reaches the caller as null, when the user is not signed in or the task
        // was cancelled before starting.
        Response response = null;
        if (mManager.getSignIn()) {
            if (run) {
                int articleId = Integer.parseInt(strings[0]);
                // The raw comment id is published to CommentsFragment before it is parsed, so a
                // non-numeric id is still stored there when parseInt throws.
                CommentsFragment.clickedComId = strings[1];
                int commentId = Integer.parseInt(strings[1]);
                String isReport = strings[2];
                response = requestManager.reportComment(G.context, articleId, commentId, isReport);
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response result) {
        run = false;
        dialog.dismiss();
        caller.taskDoing(AsyncReportComment.this, result);
        super.onPostExecute(result);
    }
}
