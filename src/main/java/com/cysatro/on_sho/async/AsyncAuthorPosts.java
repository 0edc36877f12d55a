/*
 * Loads an author's posts in the background and delivers the Response to the IAsyncTask caller,
 * reusing the progress dialog that AsyncAuthorDescription left open. It copies that class's static
 * dialog at construction, so an AsyncAuthorDescription must be constructed first. If none exists,
 * the dialog field is null and onPreExecute throws.
 */
package com.cysatro.on_sho.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.customDialog.CustomProgressDialog;
import com.cysatro.on_sho.interfaces.IAsyncTask;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

public class AsyncAuthorPosts extends AsyncTask<String, Void, Response> {
    private Context context;
    private IAsyncTask caller;
    private volatile boolean run = true;
    private CustomProgressDialog dialog;
    
    public AsyncAuthorPosts(Context context, IAsyncTask caller) {
        this.context = context;
        this.caller = caller;
        if (dialog != null) {
            dialog = null;
        }
        dialog = AsyncAuthorDescription.dialog;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(G.context.getResources().getString(R.string.loading_author_posts));
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(String... strings) {
        // The first two execute arguments are both passed to the request, so execute needs at
        // least two strings.
        return (run) ? new RequestManager().getAuthorPosts(context, strings[0], strings[1]) : null;
    }

    @Override
    protected void onPostExecute(Response response) {
        run = false;
        dialog.dismiss();
        caller.taskDoing(this, response);
        super.onPostExecute(response);
    }
}
